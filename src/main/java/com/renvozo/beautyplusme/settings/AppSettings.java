/*
 * Static front for one lazily built AppSettings helper under the SETTING_INFO preference name,
 * holding on/off switches, tip flags, counters, a picture filter id and a beauty level. Every
 * accessor first goes through getSharedSettings, which builds the helper on the first call with
 * that call's Context. init only forces that creation early. Most accessors tolerate a null
 * Context by skipping the write or returning a fixed default, which is false, true or 0 depending
 * on the method.
 */
package com.renvozo.beautyplusme.settings;

import android.content.Context;

import com.commsource.utils.PreferencesHelper;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;

public class AppSettings extends PreferencesHelper {
    /**
     * The helper built here uses this preference name, and PictureQualitySettings and
     * ShareSettings pass the same name to their own helpers.
     */
    public static final String SETTINGS_FILE = "SETTING_INFO";
    /**
     * These public keys are passed by callers to the generic boolean getters and setters below, so
     * whether an unset key reads as on or off depends on which getter reads it.
     */
    public static final String BLUR_ON_OFF_AREA_KEY = "SP_KEY_BLUR_ON_OFF_AREA_D";
    public static final String DARK_ON_OFF_AREA_KEY = "SP_KEY_DARK_ON_OFF_AREA_D";
    private static final String FILTER_EFFECTS_BEAUTY_LEVEL_KEY = "SP_KEY_FILTER_EFFECTS_BEAUTY_LEVEL";
    public static final String SHOW_SMOOTH_AUTO_NEW_KEY = "SP_KEY_SHOW_SMOOTH_AUTO_NEW";
    public static final String SHOW_ACNE_AUTO_NEW_KEY = "SP_KEY_SHOW_ACNE_AUTO_NEW";
    public static final String SHOW_SLIM_AUTO_NEW_KEY = "SP_KEY_SHOW_SLIM_AUTO_NEW";
    public static final String SHOW_EYES_ENLARGE_AUTO_NEW_KEY = "SP_KEY_SHOW_EYES_ENLARGE_AUTO_NEW";
    public static final String SHOW_EYES_BRIGHTEN_AUTO_NEW_KEY = "SP_KEY_SHOW_EYES_BRIGHTEN_AUTO_NEW";
    public static final String SHOW_DARK_CIRCLES_AUTO_NEW_KEY = "SP_KEY_SHOW_DARK_CIRCLES_AUTO_NEW";
    public static final String SHOW_TEETH_WRITEN_AUTO_NEW_KEY = "SP_KEY_SHOW_TEETH_WRITEN_AUTO_NEW";
    public static final String SHOW_ACNE_HELP_TIP_KEY = "SP_KEY_SHOW_ACNE_HELP_TIP";
    public static final String SHOW_SLIM_HELP_TIP_KEY = "SP_KEY_SHOW_SLIM_HELP_TIP";
    public static final String SHOW_EYES_ENLARGE_HELP_TIP_KEY = "SP_KEY_SHOW_EYES_ENLARGE_HELP_TIP";
    public static final String SHOW_EYES_BRIGHTEN_HELP_TIP_KEY = "SP_KEY_SHOW_EYES_BRIGHTEN_HELP_TIP";
    public static final String SHOW_DARK_CIRCLES_HELP_TIP_KEY = "SP_KEY_SHOW_DARK_CIRCLES_HELP_TIP";
    public static final String SHOW_TALLER_HELP_TIP_KEY = "SP_KEY_SHOW_TALLER_HELP_TIP";
    public static final String SHOW_TEETH_WRITEN_HELP_TIP_KEY = "SP_KEY_SHOW_TEETH_WRITEN_HELP_TIP";
    private static final String PICTURE_FILTER_ID_KEY = "PICTURE_FILTER_ID";
    /**
     * Despite the tip-style name, this key holds an int count, written by setFilterClickAgainCount
     * and read by getFilterClickAgainCount.
     */
    public static final String SHOW_FILTER_CLICK_AGAIN_TIP_KEY = "SP_KEY_SHOW_FILTER_CLICK_AGAIN_TIP";
    public static final String SHOULD_SHOW_STRETCH_TIP_KEY = "SHOULD_SHOW_STRETCH_TIP";
    /**
     * Created once by getSharedSettings and then reused. The Context given on that first call is
     * the one the helper is built with.
     */
    private static AppSettings instance;

    public AppSettings(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    /**
     * Creates the shared settings instance if it doesn't exist yet.
     */
    public static void init(Context context) {
        getSharedSettings(context);
    }

    /**
     * Synchronized so that two threads making the first call at once cannot each build a helper.
     * Later calls ignore their context argument and return the existing instance.
     */
    private static synchronized PreferencesHelper getSharedSettings(Context context) {
        if (instance == null) {
            instance = new AppSettings(context, SETTINGS_FILE);
        }

        return instance;
    }

    /**
     * A null Context writes nothing, so a later getPictureFilterId still sees the old value, or
     * 118 if none was stored.
     */
    public static void setPictureFilterId(Context context, int filterId) {
        if (context != null) {
            getSharedSettings(context).putInt(PICTURE_FILTER_ID_KEY, filterId);
        }
    }

    /**
     * Set a boolean preference.
     *
     * @param context Context
     * @param key     preference key
     * @param enabled value to store
     */
    public static void setBooleanPref(Context context, String key, boolean enabled) {
        if (context != null) {
            getSharedSettings(context).putBoolean(key, enabled);
        }
    }

    /**
     * Check if whether a switch is enabled or disabled; Default: disabled
     *
     * @param context Context
     * @param key     key to the switch
     * @return true if it is enabled, otherwise not
     */
    public static boolean isSettingOn(Context context, String key) {
        // Defaults to false, so an unset key and a null Context both read as off. isFlagSet
        // behaves the same way.
        return (context != null) && getSharedSettings(context).getBoolean(key, false);
    }

    /**
     * Read a boolean preference. Default: true.
     *
     * @param context Context
     * @param key     preference key
     * @return the stored value, or true if none is stored.
     */
    public static boolean isTipEnabled(Context context, String key) {
        // Defaults to true, so an unset key or a null Context reads as enabled until someone
        // stores false. isSwitchEnabled behaves the same way.
        return (context == null) || getSharedSettings(context).getBoolean(key, true);
    }

    public static int getBeautyLevel() {
        // Uses the application object rather than a caller Context. An unset level reads as 0.
        return getSharedSettings(BeautyPlusMeApplication.getApplication()).getInt(FILTER_EFFECTS_BEAUTY_LEVEL_KEY, 0);
    }

    public static int getPictureFilterId(Context context) {
        if (context == null) {
            // Unlike the other getters, this one treats a null Context as an error instead of
            // returning a default.
            throw new NullPointerException("context == null");
        }

        // Returns 118 whenever no id has been stored.
        return getSharedSettings(context).getInt(PICTURE_FILTER_ID_KEY, 118);
    }

    public static void setBeautyLevel(int level) {
        // Out-of-range levels are dropped without notice: 100 is stored, while 101 or -1 leaves
        // the previous value in place.
        if (level >= 0 && level <= 100) {
            getSharedSettings(BeautyPlusMeApplication.getApplication()).putInt(FILTER_EFFECTS_BEAUTY_LEVEL_KEY, level);
        }
    }

    /**
     * @param context Context Object
     * @param key     string
     * @param isOn    boolean
     */
    public static void setBooleanOption(Context context, String key, boolean isOn) {
        if (context != null) {
            getSharedSettings(context).putBoolean(key, isOn);
        }
    }

    /**
     * @param context Context Object
     * @param key     string
     * @return boolean
     */
    public static boolean isSwitchEnabled(Context context, String key) {
        return (context == null) || getSharedSettings(context).getBoolean(key, true);
    }

    public static boolean isFlagSet(Context context, String key) {
        return (context != null) && getSharedSettings(context).getBoolean(key, false);
    }

    public static void setBooleanFlag(Context context, String key, boolean isOn) {
        if (context != null) {
            getSharedSettings(context).putBoolean(key, isOn);
        }
    }

    /**
     * set boolean value for a key.
     *
     * @param context Context Object
     * @param key     String
     * @param isOn    boolean
     */
    public static void setBooleanValue(Context context, String key, boolean isOn) {
        // setBooleanPref, setBooleanOption, setBooleanFlag and setBooleanValue store the value in
        // the same way, so pair each one with the getter whose default suits the key.
        if (context != null) {
            getSharedSettings(context).putBoolean(key, isOn);
        }
    }

    /**
     * An unset key reads as 0. The Context is passed straight through with no null test.
     */
    public static int getIntValue(Context context, String key) {
        return getSharedSettings(context).getInt(key, 0);
    }

    public static void incrementCounter(Context context, String key) {
        // Reads and then writes: an unset key reads 0 and becomes 1, and a stored 4 becomes 5.
        int value = getIntValue(context, key);
        getSharedSettings(context).putInt(key, value + 1);
    }

    public static void setFilterClickAgainCount(Context context, int count) {
        if (context != null) {
            getSharedSettings(context).putInt(SHOW_FILTER_CLICK_AGAIN_TIP_KEY, count);
        }
    }

    public static int getFilterClickAgainCount(Context context) {
        // Both a null Context and an unset key give 0.
        return context == null ? 0 : getSharedSettings(context).getInt(SHOW_FILTER_CLICK_AGAIN_TIP_KEY, 0);
    }

    public static void removeKey(Context context, String key) {
        if (context != null) {
            getSharedSettings(context).remove(key);
        }
    }

    /**
     * Has the same effect as removeKey.
     */
    public static void clearKey(Context context, String key) {
        if (context != null) {
            getSharedSettings(context).remove(key);
        }
    }

}
