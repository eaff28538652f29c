// Stand-in for the Evlara store-ad SDK (not served): EvlaraSdk, which takes the app's credentials.
package com.evlara.android;

import android.content.Context;

public class EvlaraSdk {
    private static String sAppId;

    public static void init(Context context, String appId, String appSecret) {
        sAppId = appId;
        EvlaraLog.warn("init " + sAppId + ": no store server, every request answers no fill");
    }
}
