/*
 * Stores share-related values: a save-and-share count, a flag for whether the praise dialog is
 * needed, and an int praise state. All of them live in a lazily built helper under the
 * SETTING_INFO preference name. Each accessor tolerates a null Context by reading 0 or false and
 * skipping writes.
 */
package com.renvozo.beautyplusme.settings;

import android.content.Context;

import com.commsource.utils.PreferencesHelper;

public class ShareSettings extends PreferencesHelper {
    public static final String SETTINGS_FILE = "SETTING_INFO";
    public static final String PRAISE_DIALOG_KEY = "IS_NEED_SHOW_PRAISE_DIALOG";
    public static final String SAVE_AND_SHARE_COUNT_KEY = "OPEN_SAVE_AND_SHARE_COUNT";
    /** 0 never asked, 1 asked later, 3 went to the store page. */
    public static final String PRAISE_STATE_KEY = "PRAISE_STATE";
    private static ShareSettings instance;

    public ShareSettings(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    /**
     * Built once with the first caller's Context; later calls return the same instance.
     */
    private static synchronized PreferencesHelper getPrefs(Context context) {
        if (instance == null) {
            instance = new ShareSettings(context, SETTINGS_FILE);
        }

        return instance;
    }

    public static int getSaveAndShareCount(Context context) {
        return (context == null) ? 0 : getPrefs(context).getInt(SAVE_AND_SHARE_COUNT_KEY, 0);
    }

    public static void setSaveAndShareCount(Context context, int saveAndShareCount) {
        if (context != null) {
            getPrefs(context).putInt(SAVE_AND_SHARE_COUNT_KEY, saveAndShareCount);
        }
    }

    public static boolean isPraiseDialogNeeded(Context context) {
        return (context != null) && getPrefs(context).getBoolean(PRAISE_DIALOG_KEY, false);
    }

    public static void setPraiseDialogNeeded(Context context, boolean setting) {
        if (context != null) {
            getPrefs(context).putBoolean(PRAISE_DIALOG_KEY, setting);
        }
    }

    /**
     * An unset state reads as 0, which is the documented "never asked" value.
     */
    public static int getPraiseState(Context context) {
        return (context == null) ? 0 : getPrefs(context).getInt(PRAISE_STATE_KEY, 0);
    }

    /**
     * No range check is done: values other than those listed in the PRAISE_STATE_KEY comment are
     * stored as given.
     */
    public static void setPraiseState(Context context, int state) {
        if (context != null) {
            getPrefs(context).putInt(PRAISE_STATE_KEY, state);
        }
    }


}
