/*
 * Turns a stored picture-quality level (low, medium or high) into an output resolution that also
 * depends on total device memory, and gives a separate maximum resolution limited by memory and
 * screen width. The level is stored under PICTURE_QUALITY_KEY in a helper that getPrefs builds on
 * first use with that call's Context. getSavedResolution joins the steps: it reads the stored
 * level, lowers high to medium on devices with 512 MB or less, then looks up the pixel size in
 * getResolutionForQuality.
 */
package com.renvozo.beautyplusme.settings;

import android.content.Context;

import com.commsource.utils.PreferencesHelper;
import com.renvozo.beautyplusme.common.utils.MemInfoUtil;
import com.renvozo.library.util.locale.DisplayUtils;

public class PictureQualitySettings extends PreferencesHelper {

    public static final String SETTINGS_FILE = "SETTING_INFO";
    public static final String PICTURE_QUALITY_KEY = "PICTURE_QUALITY";
    /**
     * These are the levels stored under PICTURE_QUALITY_KEY. Any other int matches no switch case
     * and keeps the 960 default.
     */
    public static final int QUALITY_LOW = 0;
    public static final int QUALITY_MEDIUM = 1;
    public static final int QUALITY_HIGH = 2;

    /**
     * Several names share a value: all four 1280 names are 1280, and both 1600 names are 1600. The
     * tables below therefore differ only in which names they use.
     */
    public static final int RESOLUTION_640 = 640;
    public static final int RESOLUTION_854 = 854;
    public static final int RESOLUTION_1280 = 1280;
    public static final int RESOLUTION_960 = 960;

    private static final int RESOLUTION_960_DEFAULT = 960;
    public static final int RESOLUTION_854_MID = 854;
    public static final int RESOLUTION_1280_MID = 1280;
    public static final int RESOLUTION_1280_HIGH = 1280;
    public static final int RESOLUTION_1280_MAX = 1280;
    public static final int RESOLUTION_1600_HIGH = 1600;
    public static final int RESOLUTION_1600 = 1600;
    public static final int RESOLUTION_1920 = 1920;

    private static PictureQualitySettings instance;

    public PictureQualitySettings(Context context, String preferenceName) {
        super(context, preferenceName);
    }

    public static int getResolutionForQuality(int quality) {
        int retval = RESOLUTION_960_DEFAULT;
        long totalMemMib = MemInfoUtil.getTotalMemoryMb();
        // The memory tiers in MB are: up to 512, up to 1024, up to 3072, and above that. For
        // example, a 2048 MB device asking for QUALITY_HIGH falls in the third tier and gets 1600.
        if (totalMemMib <= 512) {
            switch (quality) {
                case QUALITY_LOW:
                    retval = RESOLUTION_640;
                    break;
                case QUALITY_MEDIUM:
                    retval = RESOLUTION_854_MID;
                    break;
                case QUALITY_HIGH:
                    retval = RESOLUTION_1280_HIGH;
                    break;
            }
        } else if (totalMemMib <= 1024) {
            switch (quality) {
                case QUALITY_LOW:
                    retval = RESOLUTION_640;
                    break;
                case QUALITY_MEDIUM:
                    retval = RESOLUTION_854_MID;
                    break;
                case QUALITY_HIGH:
                    retval = RESOLUTION_1280_MAX;
                    break;
            }
        } else if (totalMemMib <= 3072) {
            switch (quality) {
                case QUALITY_LOW:
                    retval = RESOLUTION_854;
                    break;
                case QUALITY_MEDIUM:
                    retval = RESOLUTION_1280_HIGH;
                    break;
                case QUALITY_HIGH:
                    retval = RESOLUTION_1600_HIGH;
                    break;
            }
        } else {
            switch (quality) {
                case QUALITY_LOW:
                    retval = RESOLUTION_1280;
                    break;
                case QUALITY_MEDIUM:
                    retval = RESOLUTION_1600;
                    break;
                case QUALITY_HIGH:
                    retval = RESOLUTION_1920;
                    break;
            }
        }
        return retval;
    }

    public static int getPictureQuality(Context context) {
        long memorySize;
        // A null Context skips the lookup and returns medium.
        int defaultValue = QUALITY_MEDIUM;
        if (context != null) {
            memorySize = MemInfoUtil.getTotalMemoryMb();

            if (memorySize <= 512) {
                // Only this lowest tier defaults to low when nothing is stored; the other branches
                // default to medium. A stored value wins in every branch.
                defaultValue = PictureQualitySettings.getPrefs(context).getInt(PICTURE_QUALITY_KEY, QUALITY_LOW);
            } else if (memorySize <= 1024) {
                defaultValue = PictureQualitySettings.getPrefs(context).getInt(PICTURE_QUALITY_KEY, QUALITY_MEDIUM);
            } else if (memorySize <= 3072) {
                defaultValue = PictureQualitySettings.getPrefs(context).getInt(PICTURE_QUALITY_KEY, QUALITY_MEDIUM);
            } else {
                defaultValue = PictureQualitySettings.getPrefs(context).getInt(PICTURE_QUALITY_KEY, QUALITY_MEDIUM);
            }
        }
        return defaultValue;
    }

    /**
     * Stores any int without a range check. A value outside 0..2 later maps to 960 in
     * getResolutionForQuality.
     */
    public static void setPictureQuality(Context context, int quality) {
        if (context != null) {
            getPrefs(context).putInt(PICTURE_QUALITY_KEY, quality);
        }
    }

    public static int getMaxResolution() {
        int maxResolution = RESOLUTION_960;
        // The maximum is 1280 only when memory is above 1024 MB and the screen is at least 1080
        // wide, and the result is then limited by screen width. For example, 2048 MB with a
        // 720-wide screen gives min(720, 960) = 720, and 4096 MB with a 1440-wide screen gives
        // 1280.
        if (MemInfoUtil.getTotalMemoryMb() > 1024 && DisplayUtils.getScreenWidth() >= 1080) {
            maxResolution = RESOLUTION_1280;
        }
        return Math.min(DisplayUtils.getScreenWidth(), maxResolution);
    }

    public static int getSavedResolution(Context context) {
        // Unlike getPictureQuality, this has no null-Context test and defaults to medium even on
        // small devices. So an unset 512 MB device gets 854 here, while getPictureQuality reports
        // low.
        int quality = getPrefs(context).getInt(PICTURE_QUALITY_KEY, QUALITY_MEDIUM);
        // devices with 512 MB or less are capped at medium quality
        if (MemInfoUtil.getTotalMemoryMb() <= 512 && quality == QUALITY_HIGH) {
            quality = QUALITY_MEDIUM;
        }
        // For example, a 512 MB device with high stored is lowered to medium and gets 854.
        return getResolutionForQuality(quality);
    }

    // ------------------ private functions ----------------
    private static synchronized PreferencesHelper getPrefs(Context context) {
        // Built once with the first caller's Context and shared by every method in this class.
        if (instance == null) {
            instance = new PictureQualitySettings(context, SETTINGS_FILE);
        }

        return instance;
    }
}
