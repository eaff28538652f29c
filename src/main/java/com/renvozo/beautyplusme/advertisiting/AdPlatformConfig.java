/*
 * Concrete AdvertConfig for the app's three ad positions. It resolves placement IDs per platform,
 * decides per position whether ads are enabled from switches in a preferences store, and holds
 * show limits, platform lists and weights handed in through setters. The nested AdConfigPrefs
 * wraps one lazily created PreferencesStore named FireBaseConfig, exposes null-tolerant read and
 * write helpers, and keeps the selfie-save counter that isEnabled consults. create hands the
 * building of a full config from FirebaseRemoteConfig to AdConfigLoader.
 */
package com.renvozo.beautyplusme.advertisiting;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.commsource.utils.PreferencesStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renvozo.beautyplusme.advert.config.AdvertConfig;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.common.utils.AppUtils;

public class AdPlatformConfig extends AdvertConfig {
    /**
     * Null until setShowLimits is called; while null, getShowLimit defers to AdvertConfig.
     */
    private SparseIntArray showLimits;

    @Override
    public String getPlacementId(String platform, int placement) {

        // Matching is case-insensitive; a null platform throws NullPointerException here, and
        // platforms other than facebook and admob yield null.
        if (platform.equalsIgnoreCase("facebook")) {

            if (placement == AdConstants.TYPE_SELFIE_SAVE) {
                return AdConstants.PlacementIds.FACEBOOK_SELFIE_ID;
            } else if (placement == AdConstants.TYPE_ALBUM) {
                return AdConstants.PlacementIds.FACEBOOK_ALBUM_ID;
            } else if (placement == AdConstants.TYPE_SHARE) {
                return AdConstants.PlacementIds.FACEBOOK_SHARE_ID;
            }
            // Positions outside the three types fall back to the selfie placement.
            return AdConstants.PlacementIds.FACEBOOK_SELFIE_ID;
        } else if (platform.equalsIgnoreCase("admob")) {
            // When AppUtils.isFeatureEnabled() is true, every AdMob position shares the test
            // banner unit.
            if (AppUtils.isFeatureEnabled()) {
                return AdConstants.AdUnitIds.ADMOB_TEST_BANNER_ID;
            } else {
                if (placement == AdConstants.TYPE_SELFIE_SAVE) {
                    return AdConstants.AdUnitIds.ADMOB_SELFIE_UNIT_ID;
                } else if (placement == AdConstants.TYPE_ALBUM) {
                    return AdConstants.AdUnitIds.ADMOB_ALBUM_UNIT_ID;
                } else if (placement == AdConstants.TYPE_SHARE) {
                    return AdConstants.AdUnitIds.ADMOB_SAVE_UNIT_ID;
                }
                return AdConstants.AdUnitIds.ADMOB_SELFIE_UNIT_ID;
            }
        }
        return null;
    }

    /**
     * platformsByPosition is inherited from AdvertConfig; this setter replaces the whole map at
     * once.
     */
    public void setPlatformAndPosition(SparseArray<SparseArray> platformAndPosition) {
        this.platformsByPosition = platformAndPosition;
    }

    public void setShowLimits(SparseIntArray showLimits) {
        this.showLimits = showLimits;
    }

    /**
     * 每个广告位的开关由对应的配置项控制，自拍保存页还需满足展示间隔
     */
    @Override
    public boolean isEnabled(int placement) {
        String configKey = "";
        boolean enabled = true;
        switch (placement) {
            case AdConstants.TYPE_ALBUM:
                configKey = AdConstants.ConfigKeys.KEY_ALBUM_SWITCH;
                break;
            case AdConstants.TYPE_SHARE:
                configKey = AdConstants.ConfigKeys.KEY_SAVE_SWITCH;
                break;
            case AdConstants.TYPE_SELFIE_SAVE:
                configKey = AdConstants.ConfigKeys.KEY_SELFIE_SAVE_SWITCH;
                // Only the selfie-save position adds the save-interval check; its remote switch
                // must still be true as well.
                enabled = AdConfigPrefs.isSelfieSaveAdAllowed(BeautyPlusMeApplication.getAppInstance());
                break;
            default:
                break;
        }
        // Uses non-short-circuit &, so the switch is read even when enabled is already false; both
        // must be true, and a switch never written reads false, disabling the position.
        return enabled & AdConfigPrefs.getBoolean(BeautyPlusMeApplication.getAppInstance(), configKey);
    }

    /**
     * weightsByPosition is inherited from AdvertConfig; this setter replaces the whole map at
     * once.
     */
    public void setPlatformWeights(SparseArray<SparseIntArray> platformWeights) {
        this.weightsByPosition = platformWeights;
    }

    @Override
    public int[] getPositions() {
        return new int[]{AdConstants.TYPE_ALBUM, AdConstants.TYPE_SHARE, AdConstants.TYPE_SELFIE_SAVE};
    }

    @Override
    public int getShowLimit(int position) {
        // SparseIntArray.get returns 0 for a position missing from the map, a value outside the 1
        // and 2 that AdShowChecker accepts.
        return showLimits != null ? showLimits.get(position) : super.getShowLimit(position);
    }

    @Override
    public boolean shouldCache(int placement) {
        //需要提前缓存
        if (placement == AdConstants.TYPE_ALBUM) {
            // Only the album position is cached ahead of display.
            return true;
        }
        return false;
    }

    /**
     * Static facade over a single shared PreferencesStore; every helper tolerates a null context
     * by skipping the write or returning a default.
     */
    public static class AdConfigPrefs extends PreferencesStore {
        private static final String PREF_NAME = "FireBaseConfig";
        /**
         * Created on the first getPrefs call with the context passed at that moment, then reused
         * for the process.
         */
        private static AdConfigPrefs instance;

        private AdConfigPrefs(Context context, String prefName) {
            super(context, prefName);
        }

        /**
         * Hands the building of a full AdPlatformConfig from remote config values to
         * AdConfigLoader.
         */
        public static AdPlatformConfig create(Context context, FirebaseRemoteConfig config) {
            return AdConfigLoader.loadConfig(context, config);
        }

        /**
         * A null context makes the write a no-op, matching the read helpers, which return defaults
         * in that case.
         */
        public static void putInt(Context context, String key, int value) {
            if (context != null) {
                getPrefs(context).writeInt(key, value);
            }
        }

        public static void putBoolean(Context context, String key, boolean value) {
            if (context != null) {
                getPrefs(context).writeBoolean(key, value);
            }
        }

        /**
         * With interval 2 the counter cycles 0, 1, 2 through increaseSaveTimes and the ad is
         * allowed only at 0, so one save in three; interval 0 allows every save; an unset interval
         * reads as 10000, so only counter 0 passes.
         */
        public static boolean isSelfieSaveAdAllowed(Context ctx) {
            boolean allowed = true;
            if (ctx == null) {
                allowed = false;
            } else if (AdConfigPrefs.getInt(ctx, AdConstants.ConfigKeys.KEY_SELFIE_SAVE_INTERVAL) != 0
                    && getPrefs(ctx).readInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, 0)
                    % (AdConfigPrefs.getInt(ctx, AdConstants.ConfigKeys.KEY_SELFIE_SAVE_INTERVAL) + 1) != 0) {
                // 间隔为 0 时每次都展示，否则按保存次数间隔展示
                allowed = false;
            }
            return allowed;
        }

        public static boolean getBoolean(Context context, String key) {
            if (context != null) {
                return getPrefs(context).readBoolean(key, false);
            }
            return false;
        }

        /**
         * Returns DEFAULT_INTERVAL for any missing key, not only the interval key.
         */
        public static int getInt(Context context, String key) {
            if (context != null) {
                return getPrefs(context).readInt(key, AdConstants.ConfigKeys.DEFAULT_INTERVAL);
            }
            return AdConstants.ConfigKeys.DEFAULT_INTERVAL;
        }

        public static void increaseSaveTimes(Context ctx) {
            if (ctx != null) {
                int saveTimes = getPrefs(ctx).readInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, 0);
                int interval_times = getInt(ctx, AdConstants.ConfigKeys.KEY_SELFIE_SAVE_INTERVAL);
                // Wraps at interval+1: with interval 2 a counter of 2 becomes 0, the value at
                // which isSelfieSaveAdAllowed permits the ad.
                saveTimes = (saveTimes + 1) % (interval_times + 1);
                getPrefs(ctx).writeInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, saveTimes);
            }
        }

        public static void decreaseSaveTimes(Context ctx) {
            if (ctx != null) {
                int saveTimes = getPrefs(ctx).readInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, 0);
                int interval_times = getInt(ctx, AdConstants.ConfigKeys.KEY_SELFIE_SAVE_INTERVAL);
                // Java's % keeps the dividend's sign: from 0 with interval 2 the result is (0-1)%3
                // = -1, which isSelfieSaveAdAllowed sees as a nonzero remainder.
                saveTimes = (saveTimes - 1) % (interval_times + 1);
                getPrefs(ctx).writeInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, saveTimes);
            }
        }

        public static int getSaveTimes(Context ctx) {
            if (ctx != null) {
                return getPrefs(ctx).readInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, 0);
            }
            return 0;
        }

        /**
         * Setting the counter to 0 makes the next isSelfieSaveAdAllowed check pass.
         */
        public static void resetSaveTimes(Context ctx) {
            if (ctx != null) {
                getPrefs(ctx).writeInt(AdConstants.ConfigKeys.KEY_SELFIE_SAVE_COUNT, 0);
            }
        }

        /**
         * synchronized so concurrent first calls create only one store; later calls ignore the
         * context they pass.
         */
        private synchronized static PreferencesStore getPrefs(Context ctx) {
            if (instance == null) {
                instance = new AdConfigPrefs(ctx, PREF_NAME);
            }
            return instance;
        }
    }
}
