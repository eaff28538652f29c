/*
 * Shared constants for the ad code: banner size, the integer position types used as placement
 * keys, platform labels, per-platform placement and ad unit IDs, and the keys under which remote
 * config values are stored in preferences.
 */
package com.renvozo.beautyplusme.advertisiting;

public class AdConstants {
    public static final int BANNER_WIDTH = 600;
    public static final int BANNER_HEIGHT = 750;

    /**
     * Position types; AdPlatformConfig.getPositions lists exactly these three, and its placement,
     * switch and event-name lookups branch on them, sending unmatched values to fallbacks or to no
     * event.
     */
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_SHARE = 1;
    public static final int TYPE_SELFIE_SAVE = 2;

    /**
     * Same strings that AdStatistics.normalizePlatform writes as literals when it maps
     * case-insensitive platform names; the unknown label is what empty or null input becomes.
     */
    public static final String PLATFORM_FACEBOOK = "Facebook";
    public static final String PLATFORM_ADMOB = "Admob";
    public static final String PLATFORM_ADX = "Adx";
    public static final String PLATFORM_MT = "MT";
    public static final String PLATFORM_DFP = "DFP";
    public static final String PLATFORM_UNKNOWN = "UnKnow";

    /**
     * Facebook placement IDs returned by AdPlatformConfig.getPlacementId, one per position type.
     */
    public class PlacementIds {
        public static final String FACEBOOK_ALBUM_ID = "YOUR_FACEBOOK_ALBUM_PLACEMENT_ID";
        public static final String FACEBOOK_SHARE_ID = "YOUR_FACEBOOK_SHARE_PLACEMENT_ID";
        public static final String FACEBOOK_SELFIE_ID = "YOUR_FACEBOOK_SELFIE_PLACEMENT_ID";
        public static final String HASH_ID_1 = "YOUR_HASH_ID_1";
        public static final String HASH_ID_2 = "YOUR_HASH_ID_2";
        public static final String HASH_ID_3 = "YOUR_HASH_ID_3";
        public static final String HASH_ID_4 = "YOUR_HASH_ID_4";
        public static final String HASH_ID_5 = "YOUR_HASH_ID_5";
        public static final String HASH_ID_6 = "YOUR_HASH_ID_6";
    }

    public class AdUnitIds {
        /**
         * Returned for every AdMob position whenever AppUtils.isFeatureEnabled() is true, taking
         * priority over the per-position unit IDs below.
         */
        public static final String ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/3986624511";
        public static final String ADMOB_ALBUM_UNIT_ID="YOUR_ADMOB_ALBUM_UNIT_ID";
        public static final String ADMOB_SAVE_UNIT_ID="YOUR_ADMOB_SAVE_UNIT_ID";  //Share SAVE
        public static final String ADMOB_SELFIE_UNIT_ID="YOUR_ADMOB_SELFIE_UNIT_ID";
    }

    /**
     * Keys for values read through AdPlatformConfig.AdConfigPrefs; the switch keys gate each
     * position in isEnabled, and the ROI Firebase key gates the analytics events in AdStatistics.
     */
    public class ConfigKeys {
        /**
         * Fallback that AdConfigPrefs.getInt returns for a missing key or null context, so an
         * unset selfie-save interval reads as 10000.
         */
        public static final int DEFAULT_INTERVAL =10000;//默认广告展示间隔
        public static final String KEY_SELFIE_SAVE_BANNER = "ad_banner_selfiesave";
        public static final String KEY_SELFIE_SAVE_SWITCH = "key_selfiesave_ad_sw";
        public static final String KEY_ALBUM_BANNER = "ad_banner_album";
        public static final String KEY_ALBUM_SWITCH = "key_ablum_ad_sw";
        public static final String KEY_SAVE_BANNER = "ad_banner_save";
        public static final String KEY_SAVE_SWITCH = "key_save_ad_sw";

        /**
         * Same key string as AppWallConfig.APP_WALL_HOME_KEY, which reads it straight from remote
         * config.
         */
        public static final String KEY_APPWALL_HOME = "ad_appwall_home";
        public static final String KEY_APPWALL_HOME_SWITCH = "key_appwall_home_ad_sw";

        public static final String KEY_REWARD_VIDEO_SWITCH="key_rw_video_ad_sw"; //福利视频广告

        public static final String KEY_ROI_FIREBASE_SWITCH = "roi_firebase_statistics_switch";//google statics data
        public static final String KEY_ROI_SEGMENT_SWITCH = "roi_segment_statistics_switch";//segment data

        public static final String KEY_LOCATION_INFO_SWITCH = "location_info_statistics_switch";
        public static final String KEY_VIDEO_REMOVE_WRINKLE = "ad_video_removewrinkle"; //视频去皱广告

        /**
         * An interval of N shows the selfie-save ad once every N+1 saves; the count key holds the
         * running save counter, kept modulo N+1 by AdConfigPrefs.
         */
        public static final String KEY_SELFIE_SAVE_INTERVAL = "key_selfiesave_ad_interval_times";
        public static final String KEY_SELFIE_SAVE_COUNT = "key_selfiesave_save_times";
    }

}
