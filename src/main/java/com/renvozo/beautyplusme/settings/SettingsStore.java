/*
 * Keeps the app's persisted settings in one named preferences file and exposes them as static
 * getter and setter pairs that each take a Context. Every public static accessor except
 * initSettings checks the Context for null first, then goes through getSettingsStore. That method
 * lazily builds one shared SettingsStore on the file named by KEY_SETTING_INFO and returns it for
 * all later calls. Readers fall back to a fixed default both when the Context is null and when
 * nothing has been stored, and in some methods those two defaults differ. Setters do nothing on a
 * null Context, and a few also ignore empty strings, so the earlier stored value stays in place.
 */
package com.renvozo.beautyplusme.settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.commsource.utils.PreferencesStore;

import java.util.Date;
import java.util.Random;

/**
 * SharedPreferences settings
 *
 */
@SuppressWarnings("unused")
public class SettingsStore extends PreferencesStore {

    /**
     * Apart from KEY_SETTING_INFO, which names the preferences file itself, every KEY_ constant is
     * an entry name inside that file. Changing a string value leaves whatever devices already
     * stored under the old name unreachable, so readers would fall back to their defaults.
     */
    private final static String KEY_VERSION_CODE = "versioncode";
    private final static String KEY_IS_FIRST_RUN = "isFirstRun";
    /**
     * Written by setUpdateSwitch and read by isUpdateSwitchOn, which treats an absent entry as
     * off.
     */
    private final static String KEY_UPDATE_SWITCH = "UPDATE_SWITCH";
    /**
     * Holds epoch milliseconds written by setFirstRunTime; until it is written, getFirstRunTime
     * returns the current time instead of a fixed value.
     */
    private final static String KEY_FIRST_RUN_TIME = "FIRST_RUN_TIME";
    private final static String KEY_PUSH_SHOW_KEY = "PUSH_SHOW_KEY";
    private final static String KEY_FIRST_INSTALL_VERSION_CODE = "FIRST_INSTALL_VERSION_CODE";
    private final static String KEY_HAS_CHANGE_LANGUAGE = "HAS_CHANGE_LANGUAGE";
    private final static String KEY_HAS_TRACK_3LOYAL_ACHIEVED = "HAS_TRACK_3LOYAL_ACHIEVED";
    private final static String KEY_HAS_RESTORE_LANGUAGE = "HAS_RESTORE_LANGUAGE";

    private final static String KEY_IS_MOBVISTA_INIT = "IS_MOBVISTA_INIT";
    /**
     * Holds the per-install number drawn by getRandomNumber; the reader uses -1 as its default to
     * mark the entry as not yet drawn.
     */
    private final static String KEY_RANDOM_NUMBER = "RANDOM_NUMBER";
    private static final String KEY_HAS_SHOW_FLIPPED = "HAS_SHOW_FLIPPED";
    private final static String KEY_IS_HOME_TAG_SHOW = "IS_HOME_TAG_SHOW";
    private static final String KEY_HAS_SHARED_FLIPPED = "HAS_SHARED_FLIPPED";
    private static final String KEY_FLIPPED_ON_BOARDING_SHOWED = "FLIPPED_ON_BOARDING_SHOWED";
    private static final String KEY_PERSONAL_GUIDE_ANIM_SHOWED = "PERSONAL_GUIDE_ANIM_SHOWED";
    private static final String KEY_PERSONAL_ON_BOARDING_SHOWED = "PERSONAL_ON_BOARDING_SHOWED";
    private final static String KEY_SELFIE_AD_FLAG = "SELFIE_AD_FLAG";
    private final static String KEY_SHOULD_SHOW_LANGUAGE_DIALOG = "SHOULD_SHOW_LANGUAGE_DIALOG";
    /**
     * Both hasReceivedComment and setHasReceivedComment use this constant, so the stored string
     * must stay exactly as it is for existing entries to keep being read.
     */
    private final static String KEY_HAS_REVEIVED_COMMENT = "HAS_REVEIVED_COMMENT";
    private final static String KEY_SHOULD_UPDATE_DEFAULT_THUMBNAIL = "SHOULD_UPDATE_DEFAULT_THUMBNAIL";
    private final static String KEY_HAS_LANGUAGE_DIALOG_SHOWED = "HAS_LANGUAGE_DIALOG_SHOWED";
    private final static String KEY_HOME_LIKE_PRELOAD_STATUS = "HOME_LIKE_PRELOAD_STATUS";
    private final static String KEY_CAN_USE_CACHE_LIKES = "CAN_USE_CACHE_LIKES";
    /**
     * Both UUID entries are read with an empty-string default, so an unset UUID and a null Context
     * look the same to callers.
     */
    private final static String KEY_MT_HTTP_REQUEST_UUID = "MT_HTTP_REQUEST_UUID";
    private final static String KEY_DEVICE_UUID = "DEVICE_UUID";

    /**
     * SharedPreferences file name
     */
    @SuppressWarnings("WeakerAccess")
    public final static String KEY_SETTING_INFO = "SETTING_INFO";
    private final static String KEY_SHOULD_REQUEST_DEVICE_ID = "SHOULD_REQUEST_DEVICE_ID";
    private final static String KEY_SP_KEY_SIM = "SP_KEY_SIM";
    private final static String KEY_CAN_COLLECT_DEVICE_ID = "CAN_COLLECT_DEVICE_ID";
    private final static String KEY_IS_AUTO_MODE = "IS_AUTO_MODE";
    /**
     * Shared store created on first use by getSettingsStore. It stays null until an accessor runs
     * with a Context, and once set it is never replaced for the life of the process.
     */
    private static SettingsStore INSTANCE;
    private static final String KEY_PERSONAL_CARD_SELECTED = "PERSONAL_CARD_SELECTED";
    private static final String KEY_FLIPPED_GUIDE_SHOWED = "FLIPPED_GUIDE_SHOWED";
    private static final String KEY_COMMENT_GUIDE_ENABLED = "COMMENT_GUIDE_ENABLED";
    private static final String KEY_WELCOME_PAGE_SHOWED = "WELCOME_PAGE_SHOWED";
    /**
     * Read by getLoadingState with default 0; setLoadingState stores any int without checking it
     * against a set of allowed values.
     */
    private static final String KEY_LOADING_STATE = "LOADING_STATE";
    private final static String KEY_SHOULD_SHOW_POLICY = "SHOULD_SHOW_POLICY";
    /**
     * Read by getAutoBeautyLevel with default 0 for both a null Context and an absent entry.
     */
    private final static String KEY_AUTO_BEAUTY_LEVEL = "AUTO_BEAUTY_LEVEL";
    public final static String KEY_NEW_VERSION = "NEW_VERSION";
    public final static String KEY_LOCALE_LANGUAGE = "LOCALE_LANGUAGE";
    public final static String KEY_PUSH_TIME_SAVE = "PUSH_TIME_SAVE";
    public final static String KEY_PUSH_STATE = "PUSH_STATE";
    /**
     * Values meant for the KEY_PUSH_STATE entry. getPushState returns PUSH_STATE_DEFAULT (0) when
     * nothing is stored or the Context is null, while setPushState writes any int it is given, not
     * only these three.
     */
    public static final int PUSH_STATE_DEFAULT = 0;
    public static final int PUSH_STATE_FIRST = 1;
    public static final int PUSH_STATE_SECOND = 2;
    public final static String KEY_LAST_PUSH_RES_ID = "LAST_PUSH_RES_ID";

    /**
     * (GCM)push token
     */
    public final static String KEY_GCM_TOKEN = "GCM_TOKEN";

    /**
     * GCM_TOKEN_SERVER_DATA
     */
    public static final String KEY_GCM_TOKEN_SERVER_DATA = "GCM_TOKEN_SERVER_DATA";

    public final static String KEY_SAVE_AND_BACK = "SAVE_AND_BACK";
    public final static String KEY_SAVE_AND_SHARE = "SAVE_AND_SHARE";

    /**
     * The front and back preview size lists are stored as caller-formatted strings; this class
     * never parses them and only hands them back.
     */
    @SuppressWarnings("WeakerAccess")
    public final static String KEY_CAMERA_FRONT_PREVIEW_SIZE_LIST = "CAMERA_FRONT_PREVIEW_SIZE_LIST";
    @SuppressWarnings("WeakerAccess")
    public final static String KEY_CAMERA_BACK_PREVIEW_SIZE_LIST = "CAMERA_BACK_PREVIEW_SIZE_LIST";
    public final static String KEY_LOCATION_BEAN = "LOCATION_BEAN";
    public final static String KEY_LOCATION_TYPE = "LOCATION_TYPE";
    public final static String KEY_SKIN_COLOUR = "SKIN_COLOUR";
    public final static String KEY_SHOW_SETTING_NEW_SOFTWARE_FLAG = "SHOW_SETTING_NEW_SOFTWARE_FLAG";
    /**
     * The stored name ends in _KEY, unlike the constant's name. updateLastTimeNow writes
     * wall-clock milliseconds here and getUpdateLastTime reads them.
     */
    public final static String KEY_UPDATE_LAST_TIME = "UPDATE_LAST_TIME_KEY";
    public final static String KEY_DEFAULT_FLIPPED_THUMBNAIL = "DEFAULT_FLIPPED_THUMBNAIL";
    public final static String KEY_LAST_SHARE_PHOTO = "LAST_SHARE_PHOTO";
    public final static String KEY_CURRENT_FLIPPED_THUMBNAIL = "CURRENT_FLIPPED_THUMBNAIL";
    /**
     * This entry name is lowercase, unlike the rest, and must stay that way for paths already
     * stored on devices to be found.
     */
    public final static String KEY_APP_CAMERA_ORI_TEMP_PATH = "app_camera_ori_temp_path";
    public final static String KEY_UNIFIED_PUSH_TOKEN = "UNIFIED_PUSH_TOKEN";
    public final static String KEY_SHOW_HOME_NEW_FEEDBACK_FLAG = "SHOW_HOME_NEW_FEEDBACK_FLAG";

    /**
     * Within this class, only getSettingsStore calls this, passing KEY_SETTING_INFO. Another
     * instance built with a different name would open a separate file that none of the static
     * accessors read.
     */
    public SettingsStore(Context ctx, String prefsName) {
        super(ctx, prefsName);
    }

    /**
     * Like the other boolean readers that use &&, a null Context short-circuits to false without
     * touching the store, and false is also the default for an absent entry.
     */
    public static boolean isPersonalOnBoardingShowed(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_PERSONAL_ON_BOARDING_SHOWED, false);
    }

    public static boolean isPersonalGuideAnimShowed(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_PERSONAL_GUIDE_ANIM_SHOWED, false);
    }

    public static boolean hasSharedFlipped(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_SHARED_FLIPPED, false);
    }

    public static boolean hasShowFlipped(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_SHOW_FLIPPED, false);
    }

    public static boolean hasLanguageDialogShowed(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_LANGUAGE_DIALOG_SHOWED, false);
    }

    public static boolean shouldUpdateDefaultThumbnail(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_SHOULD_UPDATE_DEFAULT_THUMBNAIL, false);
    }

    public static boolean hasReceivedComment(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_REVEIVED_COMMENT, false);
    }

    public static boolean canUseCacheLikes(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_CAN_USE_CACHE_LIKES, false);
    }

    /**
     * A missing entry and a stored empty string both come back as null, so callers check only for
     * null rather than telling "" apart from unset.
     */
    public static String getDefaultFlippedThumbnail(Context context) {
        String thumbnail = null;
        if (context != null) {
            String value = getSettingsStore(context).getString(KEY_DEFAULT_FLIPPED_THUMBNAIL, null);
            if (!TextUtils.isEmpty(value)) {
                thumbnail = value;
            }
        }
        return thumbnail;
    }

    public static String getCurrentFlippedThumbnail(Context context) {
        String thumbnail = null;
        if (context != null) {
            String value = getSettingsStore(context).getString(KEY_CURRENT_FLIPPED_THUMBNAIL, null);
            if (!TextUtils.isEmpty(value)) {
                thumbnail = value;
            }
        }
        return thumbnail;
    }

    public static boolean isWelcomePageShowed(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_WELCOME_PAGE_SHOWED, false);
    }

    public static String getLastSharePhoto(Context context) {
        String path = null;
        if (context != null) {
            String value = getSettingsStore(context).getString(KEY_LAST_SHARE_PHOTO, null);
            if (!TextUtils.isEmpty(value)) {
                path = value;
            }
        }
        return path;
    }

    public static boolean isPersonalCardSelected(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_PERSONAL_CARD_SELECTED, false);
    }

    /**
     * The two fallbacks differ: a null Context yields 0, while a store with no entry yields 1. An
     * untouched install therefore reports 1 until setSelfieAdFlag stores something else.
     */
    public static int getSelfieAdFlag(Context context) {
        int flag = 0;
        if (context != null) {
            flag = getSettingsStore(context).getInt(KEY_SELFIE_AD_FLAG, 1);
        }

        return flag;
    }

    public static boolean isMobvistaInit(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_IS_MOBVISTA_INIT, false);
    }

    public static boolean isHomeLikePreloadStatus(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HOME_LIKE_PRELOAD_STATUS, false);
    }

    /**
     * Returns a number fixed per install. The first call finds the -1 default, draws a value and
     * stores it, and every later call reads it back. For example, a first draw of 42 is written,
     * and the next call reads 42 and skips the draw. A null Context returns 0 and writes nothing.
     */
    public static int getRandomNumber(Context context) {
        int number = 0;
        if (context != null) {
            number = getSettingsStore(context).getInt(KEY_RANDOM_NUMBER, -1);
            // Any negative value, not only the -1 default, counts as not yet drawn and triggers a
            // new draw.
            if (number < 0) {
                // nextInt(100) gives 0 to 99 inclusive, so a stored number is never negative and
                // later calls do not redraw.
                number = new Random().nextInt(100);
                getSettingsStore(context).putInt(KEY_RANDOM_NUMBER, number);
            }
            // Logs at verbose level on every call with a Context, whether the number was just
            // drawn or read back.
            Log.v("zsy", "number = " + number);
        }

        return number;
    }

    public static String getLocationBean(Context context) {
        String locationBean = null;
        if (context != null) {
            String value = getSettingsStore(context).getString(KEY_LOCATION_BEAN, null);
            if (!TextUtils.isEmpty(value)) {
                locationBean = value;
            }
        }
        return locationBean;
    }

    public static String getLocationType(Context context) {
        String locationType = null;
        if (context != null) {
            String value = getSettingsStore(context).getString(KEY_LOCATION_TYPE, null);
            if (!TextUtils.isEmpty(value)) {
                locationType = value;
            }
        }
        return locationType;
    }

    /**
     * String readers of this form return the empty string for both a null Context and an absent
     * entry, unlike the readers above that return null.
     */
    public static String getUnifiedPushToken(Context context) {
        return context == null ? "" : getSettingsStore(context).getString(KEY_UNIFIED_PUSH_TOKEN, "");
    }

    public static String getMtHttpRequestUuid(Context context) {
        return context == null ? "" : getSettingsStore(context).getString(KEY_MT_HTTP_REQUEST_UUID, "");
    }

    public static boolean isShowHomeNewFeedbackFlag(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_SHOW_HOME_NEW_FEEDBACK_FLAG, false);
    }

    public static boolean isSpKeySim(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_SP_KEY_SIM, false);
    }

    public static int getLoadingState(Context context) {
        return context == null ? 0 : getSettingsStore(context).getInt(KEY_LOADING_STATE, 0);
    }

    public static boolean canCollectDeviceId(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_CAN_COLLECT_DEVICE_ID, false);
    }

    public static String getDeviceUuid(Context context) {
        return context == null ? "" : getSettingsStore(context).getString(KEY_DEVICE_UUID, "");
    }

    /**
     * Init data
     *
     * @param applicationContext Application context
     */
    public static void initSettings(Context applicationContext) {
        // The returned store is discarded. Calling this early decides which Context INSTANCE is
        // built with, because getSettingsStore keeps the first Context it receives and ignores
        // later ones.
        getSettingsStore(applicationContext);
    }

    /**
     * Set new version code
     *
     * @param applicationContext Application context
     * @param versionCode        The new version code
     */
    public static void setVersionCode(Context applicationContext, int versionCode) {
        if (applicationContext == null) {
            return;
        }

        getSettingsStore(applicationContext).putInt(KEY_VERSION_CODE, versionCode);
    }

    /**
     * Get new version code
     *
     * @param applicationContext Application context
     * @return new version code
     */
    public static int getVersionCode(Context applicationContext) {
        if (applicationContext == null) {
            return 0;
        }

        // A result of 0 can mean a null Context, no stored value, or a stored 0; callers cannot
        // tell these apart.
        return getSettingsStore(applicationContext).getInt(KEY_VERSION_CODE, 0);
    }

    /**
     * Set first run flag
     *
     * @param applicationContext Application context
     * @param isFirstRun         first run flag
     */
    public static void setFirstRun(Context applicationContext, boolean isFirstRun) {
        if (applicationContext == null) {
            return;
        }

        getSettingsStore(applicationContext)
                .putBoolean(KEY_IS_FIRST_RUN, isFirstRun);
    }

    public static boolean shouldShowPolicy(Context applicationContext) {
        // Unlike the && readers, || makes a null Context give true here, while a store with no
        // entry gives false. The result is true only when the Context is missing or
        // setShouldShowPolicy stored true.
        return applicationContext == null || getSettingsStore(applicationContext).getBoolean(KEY_SHOULD_SHOW_POLICY, false);
    }

    /**
     * Get first run flag
     *
     * @param applicationContext Application context
     * @return first run flag
     */
    public static boolean isFirstRun(Context applicationContext) {
        // Both a null Context and an absent entry give true, so a fresh install counts as a first
        // run until setFirstRun stores false.
        return applicationContext == null || getSettingsStore(applicationContext).getBoolean(KEY_IS_FIRST_RUN, true);
    }

    public static void setUpdateSwitch(Context applicationContext, boolean isSwitchOn) {
        if (applicationContext == null) {
            return;
        }

        getSettingsStore(applicationContext).putBoolean(KEY_UPDATE_SWITCH, isSwitchOn);
    }

    public static int getAutoBeautyLevel(Context applicationContext) {
        return applicationContext == null ? 0 : getSettingsStore(applicationContext).getInt(KEY_AUTO_BEAUTY_LEVEL, 0);
    }

    public static boolean isAutoMode(Context applicationContext) {
        return applicationContext != null && getSettingsStore(applicationContext).getBoolean(KEY_IS_AUTO_MODE, false);
    }

    public static boolean isUpdateSwitchOn(Context applicationContext) {
        return applicationContext != null && getSettingsStore(applicationContext).getBoolean(KEY_UPDATE_SWITCH, false);
    }

    public static long getFirstRunTime(Context applicationContext) {
        // When nothing is stored, or the Context is null, the fallback is the current time, so it
        // changes between calls. Two calls at 1000 ms and 1500 ms before setFirstRunTime return
        // 1000 and then 1500.
        return applicationContext == null ? new Date().getTime() :
                getSettingsStore(applicationContext).getLong(KEY_FIRST_RUN_TIME, new Date().getTime());
    }

    /**
     * Synchronized so that two threads seeing INSTANCE as null cannot both construct a store. The
     * first caller's Context is passed to the constructor and later ones are ignored. The
     * PreferencesStore return type limits callers here to its get, put and remove methods.
     */
    private static synchronized PreferencesStore getSettingsStore(Context ctx) {
        if (INSTANCE == null) {
            INSTANCE = new SettingsStore(ctx,
                    KEY_SETTING_INFO);
        }
        return INSTANCE;
    }

    public static void setGcmToken(Context context, String gcmToken) {
        if (context == null) {
            return;
        }

        // The token is stored as given, with no empty-string check, unlike setSkinColour or
        // setPushShowKey.
        getSettingsStore(context).putString(KEY_GCM_TOKEN, gcmToken);
    }

    public static String getGcmToken(Context context) {
        return context == null ? "" : getSettingsStore(context).getString(KEY_GCM_TOKEN, "");
    }

    public static void setShouldShowLanguageDialog(Context applicationContext, boolean isShould) {
        if (applicationContext == null) {
            return;
        }

        getSettingsStore(applicationContext).putBoolean(KEY_SHOULD_SHOW_LANGUAGE_DIALOG, isShould);
    }

    public static boolean shouldShowLanguageDialog(Context applicationContext) {
        // An absent entry gives false, so the dialog flag is off until setShouldShowLanguageDialog
        // stores true.
        return applicationContext != null && getSettingsStore(applicationContext).getBoolean(KEY_SHOULD_SHOW_LANGUAGE_DIALOG, false);
    }

    /**
     * Set gcm token and server data
     *
     * @param context         Context
     * @param gcmTokenSvrData gcmTokenSvrData
     */
    public static void setGcmTokenServerData(Context context, String gcmTokenSvrData) {
        if (context == null) {
            return;
        }

        // Stored independently of the token written by setGcmToken; nothing here keeps the two
        // entries in step.
        getSettingsStore(context).putString(KEY_GCM_TOKEN_SERVER_DATA, gcmTokenSvrData);
    }

    /**
     * get gcm token and server data
     *
     * @param context Context
     * @return gcmTokenSvrData
     */
    public static String getGcmTokenServerData(Context context) {
        return context == null ? "" : getSettingsStore(context).getString(KEY_GCM_TOKEN_SERVER_DATA, "");
    }

    public static void setFirstRunTime(Context applicationContext, long firstRunTime) {
        if (applicationContext == null) {
            return;
        }

        // Once this runs, getFirstRunTime stops falling back to the current time and returns the
        // stored value.
        getSettingsStore(applicationContext).putLong(KEY_FIRST_RUN_TIME, firstRunTime);
    }

    public static int getLastPushResId(Context context) {
        // 0 is returned both when no id was stored and when the Context is null.
        return context == null ? 0 : getSettingsStore(context).getInt(KEY_LAST_PUSH_RES_ID, 0);
    }

    public static void setLastPushResId(Context context, int lastPushResId) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putInt(KEY_LAST_PUSH_RES_ID, lastPushResId);
    }

    public static void setLoadingState(Context context, int state) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putInt(KEY_LOADING_STATE, state);
    }

    public static void setCameraFrontPreviewSizeList(Context context, String list) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putString(KEY_CAMERA_FRONT_PREVIEW_SIZE_LIST, list);
    }

    public static String getCameraFrontPreviewSizeList(Context context) {
        // A null Context yields null, but a missing entry yields an empty string, so callers must
        // treat both null and "" as having no stored list.
        return context == null ? null : getSettingsStore(context).getString(KEY_CAMERA_FRONT_PREVIEW_SIZE_LIST, "");
    }

    public static void setCameraBackPreviewSizeList(Context context, String list) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putString(KEY_CAMERA_BACK_PREVIEW_SIZE_LIST, list);
    }

    public static String getCameraBackPreviewSizeList(Context context) {
        return context == null ? null : getSettingsStore(context).getString(KEY_CAMERA_BACK_PREVIEW_SIZE_LIST, "");
    }

    public static void setShouldShowPolicy(Context context, boolean shouldShowPolicy) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_SHOULD_SHOW_POLICY, shouldShowPolicy);
    }

    public static void setHasChangeLanguage(Context context, boolean changed) {
        if (context == null) {
            return;
        }

        // The change and restore language flags are separate booleans that both default to false;
        // no method here sets one from the other.
        getSettingsStore(context).putBoolean(KEY_HAS_CHANGE_LANGUAGE, changed);
    }

    public static boolean hasChangeLanguage(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_CHANGE_LANGUAGE, false);
    }

    public static void setHasRestoreLanguage(Context context, boolean restored) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_HAS_RESTORE_LANGUAGE, restored);
    }

    public static boolean hasRestoreLanguage(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_RESTORE_LANGUAGE, false);
    }

    public static void setHasTrack3LoyalAchieved(Context context, boolean achieved) {
        if (context == null) {
            return;
        }

        // Stores the flag read by hasTrack3LoyalAchieved, which defaults to false.
        getSettingsStore(context).putBoolean(KEY_HAS_TRACK_3LOYAL_ACHIEVED, achieved);
    }

    public static boolean hasTrack3LoyalAchieved(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_HAS_TRACK_3LOYAL_ACHIEVED, false);
    }

    public static void setSelfieAdFlag(Context context, int flag) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putInt(KEY_SELFIE_AD_FLAG, flag);
    }

    public static void setPushTimeSave(Context context, long time) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putLong(KEY_PUSH_TIME_SAVE, time);
    }

    public static long getPushTimeSave(Context context) {
        // 0 means no time was saved or the Context was null.
        return context == null ? 0 : getSettingsStore(context).getLong(KEY_PUSH_TIME_SAVE, 0L);
    }

    public static void setPushState(Context context, int state) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putInt(KEY_PUSH_STATE, state);
    }

    public static int getPushState(Context context) {
        return context == null ? PUSH_STATE_DEFAULT : getSettingsStore(context).getInt(KEY_PUSH_STATE, PUSH_STATE_DEFAULT);
    }

    public static void setLocaleLanguage(Context context, int localeLanguage) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putInt(KEY_LOCALE_LANGUAGE, localeLanguage);
    }

    public static int getLocaleLanguage(Context context) {
        // The language is stored as an int, and 0 is returned both when unset and when the Context
        // is null.
        return context == null ? 0 : getSettingsStore(context).getInt(KEY_LOCALE_LANGUAGE, 0);
    }

    public static boolean isFlippedOnBoardingShowed(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_FLIPPED_ON_BOARDING_SHOWED, false);
    }

    public static void setFlippedOnBoardingShowed(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_FLIPPED_ON_BOARDING_SHOWED, showed);
    }

    public static boolean isFlippedGuideShowed(Context context) {
        return context != null && getSettingsStore(context).getBoolean(KEY_FLIPPED_GUIDE_SHOWED, false);
    }

    /** On until stored otherwise: the feed cards may show their comment guide. */
    public static boolean isCommentGuideEnabled(Context context) {
        // An absent entry gives true here, but a null Context still gives false because &&
        // short-circuits before the store is read.
        return context != null && getSettingsStore(context).getBoolean(KEY_COMMENT_GUIDE_ENABLED, true);
    }

    public static void setFlippedGuideShowed(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_FLIPPED_GUIDE_SHOWED, showed);
    }

    public static void setHasShowFlipped(Context context, boolean shown) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_HAS_SHOW_FLIPPED, shown);
    }

    public static void setHasSharedFlipped(Context context, boolean shared) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_HAS_SHARED_FLIPPED, shared);
    }

    public static void setSkinColour(Context context, String skinColour) {
        // Null or empty input is dropped, so the last non-empty colour stays stored; this method
        // cannot clear the entry.
        if (context == null || TextUtils.isEmpty(skinColour)) {
            return;
        }

        getSettingsStore(context).putString(KEY_SKIN_COLOUR, skinColour);
    }

    public static String getSkinColour(Context context) {
        // Returns null for a null Context or an absent entry; an empty string cannot be stored
        // through setSkinColour.
        return context == null ? null : getSettingsStore(context).getString(KEY_SKIN_COLOUR, null);
    }

    public static void setLocationBean(Context context, String locationBean) {
        if (context == null) {
            return;
        }

        // Stored as given; getLocationBean maps a stored empty string back to null.
        getSettingsStore(context).putString(KEY_LOCATION_BEAN, locationBean);
    }

    public static void setLocationType(Context context, String locationType) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putString(KEY_LOCATION_TYPE, locationType);
    }

    public static void setUnifiedPushToken(Context context, String unifiedPushToken) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putString(KEY_UNIFIED_PUSH_TOKEN, unifiedPushToken);
    }

    public static void setMobvistaInit(Context context, boolean isInit) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_IS_MOBVISTA_INIT, isInit);
    }

    public static void setHomeLikePreloadStatus(Context context, boolean flag) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_HOME_LIKE_PRELOAD_STATUS, flag);
    }

    public static void setIsHomeTagShow(Context context, boolean isShow) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_IS_HOME_TAG_SHOW, isShow);
    }

    public static void setShowHomeNewFeedbackFlag(Context context, boolean show) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_SHOW_HOME_NEW_FEEDBACK_FLAG, show);
    }

    public static boolean isHomeTagShow(Context context) {
        // Reads the flag written by setIsHomeTagShow, with false as the default.
        return context != null && getSettingsStore(context).getBoolean(KEY_IS_HOME_TAG_SHOW, false);
    }

    public static void setSpKeySim(Context context, boolean flag) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_SP_KEY_SIM, flag);
    }

    public static void setMtHttpRequestUuid(Context context, String mtHttpRequestUuid) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putString(KEY_MT_HTTP_REQUEST_UUID, mtHttpRequestUuid);
    }

    public static void setPersonalOnBoardingShowed(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_PERSONAL_ON_BOARDING_SHOWED, showed);
    }

    public static void setPersonalGuideAnimShowed(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_PERSONAL_GUIDE_ANIM_SHOWED, showed);
    }

    public static void setCanUseCacheLikes(Context context, boolean canUseCacheLikes) {
        if (context == null) {
            return;
        }

        // Read by canUseCacheLikes, which returns false when nothing was stored.
        getSettingsStore(context).putBoolean(KEY_CAN_USE_CACHE_LIKES, canUseCacheLikes);
    }

    public static void setDeviceUuid(Context context, String uuid) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putString(KEY_DEVICE_UUID, uuid);
    }

    public static void setAppCameraOriTempPath(Context context, String appCameraOriTempPath) {
        // Like setSkinColour, empty input leaves the earlier path in place instead of overwriting
        // it.
        if (context == null || TextUtils.isEmpty(appCameraOriTempPath)) {
            return;
        }

        getSettingsStore(context).putString(KEY_APP_CAMERA_ORI_TEMP_PATH, appCameraOriTempPath);
    }

    public static String getAppCameraOriTempPath(Context context) {
        // Returns null both for a null Context and when no path was ever stored.
        return context == null ? null : getSettingsStore(context)
                .getString(KEY_APP_CAMERA_ORI_TEMP_PATH, null);
    }

    public static void setAutoBeautyLevel(Context context, int autoBeautyLevel) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putInt(KEY_AUTO_BEAUTY_LEVEL, autoBeautyLevel);
    }

    public static void setAutoMode(Context context, boolean autoMode) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_IS_AUTO_MODE, autoMode);
    }

    public static void setCanCollectDeviceId(Context context, boolean canCollect) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_CAN_COLLECT_DEVICE_ID, canCollect);
    }

    public static void setPushShowKey(Context context, String pushShowKey) {
        // Empty input is ignored, so to clear this entry call removePushShowKey rather than
        // passing "".
        if (context == null || TextUtils.isEmpty(pushShowKey)) {
            return;
        }

        getSettingsStore(context).putString(KEY_PUSH_SHOW_KEY, pushShowKey);
    }

    public static String getPushShowKey(Context context) {
        return context == null ? null : getSettingsStore(context)
                .getString(KEY_PUSH_SHOW_KEY, null);
    }

    public static void removePushShowKey(Context context) {
        if (context == null) {
            return;
        }

        // The only removal in this class; afterwards getPushShowKey falls back to null.
        getSettingsStore(context).remove(KEY_PUSH_SHOW_KEY);
    }

    public static void setHasReceivedComment(Context context, boolean received) {
        if (context == null) {
            return;
        }

        // Writes the entry read by hasReceivedComment through the same constant.
        getSettingsStore(context).putBoolean(KEY_HAS_REVEIVED_COMMENT, received);
    }

    public static void setShouldUpdateDefaultThumbnail(Context context, boolean shouldUpdate) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_SHOULD_UPDATE_DEFAULT_THUMBNAIL, shouldUpdate);
    }

    public static void setHasLanguageDialogShowed(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_HAS_LANGUAGE_DIALOG_SHOWED, showed);
    }

    public static void setDefaultFlippedThumbnail(Context context, String thumbnail) {
        if (context == null) {
            return;
        }

        // Stored as given; getDefaultFlippedThumbnail turns a stored empty string into null, so
        // writing "" reads back as no thumbnail.
        getSettingsStore(context).putString(KEY_DEFAULT_FLIPPED_THUMBNAIL, thumbnail);
    }

    public static void setCurrentFlippedThumbnail(Context context, String thumbnail) {
        if (context == null) {
            return;
        }

        // Same rule as the default thumbnail: a stored empty string reads back as null from
        // getCurrentFlippedThumbnail.
        getSettingsStore(context).putString(KEY_CURRENT_FLIPPED_THUMBNAIL, thumbnail);
    }

    public static void setWelcomePageShowed(Context context, boolean showed) {
        if (context == null) {
            return;
        }

        getSettingsStore(context).putBoolean(KEY_WELCOME_PAGE_SHOWED, showed);
    }

    public static void setLastSharePhoto(Context context, String path) {
        if (context == null) {
            return;
        }

        // Stored as given, so "" is accepted here but read back as null by getLastSharePhoto.
        getSettingsStore(context).putString(KEY_LAST_SHARE_PHOTO, path);
    }

    public static void updateLastTimeNow(Context context) {
        if (context == null) {
            return;
        }

        // Takes the time itself from System.currentTimeMillis rather than accepting it from the
        // caller.
        getSettingsStore(context).putLong(KEY_UPDATE_LAST_TIME, System.currentTimeMillis());
    }

    public static long getUpdateLastTime(Context context) {
        // 0 means updateLastTimeNow has never run or the Context was null.
        return context == null ? 0 : getSettingsStore(context).getLong(KEY_UPDATE_LAST_TIME, 0L);
    }

    public static void setPersonalCardSelected(Context context, boolean selected) {
        if (context == null) {
            return;
        }

        // Read by isPersonalCardSelected, which returns false until this stores true.
        getSettingsStore(context).putBoolean(KEY_PERSONAL_CARD_SELECTED, selected);
    }
}
