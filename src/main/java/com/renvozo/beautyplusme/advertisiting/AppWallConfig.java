/*
 * Reads the home app-wall string directly from the FirebaseRemoteConfig singleton, under the same
 * key as AdConstants.ConfigKeys.KEY_APPWALL_HOME.
 */
package com.renvozo.beautyplusme.advertisiting;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class AppWallConfig {

    public static final String APP_WALL_HOME_KEY = "ad_appwall_home";

    public static String getAppWallHome(){
        return FirebaseRemoteConfig.getInstance().getString(APP_WALL_HOME_KEY);
    }

}
