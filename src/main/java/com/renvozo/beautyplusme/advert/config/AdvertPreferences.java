/*
 * Persists, per ad position, the weighted rotation counter and the last platform data string in
 * one private SharedPreferences file, behind a lazily created singleton. Keys are the constant
 * prefix plus the position number, e.g. KEY_ADVERT_SHOW_TIMES99999.
 */
package com.renvozo.beautyplusme.advert.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * @Description: Shared Preferences
 */
public class AdvertPreferences {
    private static final String PREFS_NAME = "ADVERT_SHARE_PREFERENCES_CONFIG";

    private SharedPreferences prefs;

    private static AdvertPreferences instance;

    private AdvertPreferences(Context context) {
        // Built from whichever context reaches getInstance first; contexts passed later are not
        // used.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static AdvertPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AdvertPreferences.class) {
                if (instance == null) {
                    instance = new AdvertPreferences(context);
                }
            }
        }
        return instance;
    }

    public static int getShowTimes(Context context, int position) {
        // A null context or a position never written yields 0, the first step of the rotation.
        return context != null
                ? getInstance(context).prefs.getInt(AdvertConstants.PREF_KEY_SHOW_TIMES + position, 0) : 0;
    }

    public static void setShowTimes(Context context, int position, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = getInstance(context).prefs.edit();
            editor.putInt(AdvertConstants.PREF_KEY_SHOW_TIMES + position, value);
            // commit writes to disk before returning.
            editor.commit();
        }
    }

    public static void savePlatformsData(Context context, int position, String platformsData) {
        if (context != null && !TextUtils.isEmpty(platformsData)) {
            String cachedData = getInstance(context).prefs.getString(AdvertConstants.PREF_KEY_PLATFORMS_DATA +
                    position, null);
            getInstance(context).prefs.edit().putString(AdvertConstants.PREF_KEY_PLATFORMS_DATA + position,
                    platformsData).commit();
            // Any change, including the first save when nothing was cached, restarts the rotation
            // at 0.
            if (!platformsData.equals(cachedData)) {
                setShowTimes(context, position, 0);
            }
        }
    }
}
