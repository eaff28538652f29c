/*
 * Sends ad statistics to Firebase Analytics through static helpers. Every event goes through
 * logEvent, which adds the HWB_ prefix to the name and does nothing while no application object
 * exists. The platform helpers add one platform parameter that joins platform and sub-platform
 * with an underscore. The load helpers build event names from the ad slot id.
 */
package com.renvozo.hwbusinesskit.core.statistics;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.library.application.BaseApplication;

public class HWBFirebaseAnalyticsAgent {
    private static final String TAG = "MTFirebaseAnalytics";
    private static final String EVENT_NAME_HEAD = "HWB_";

    /**
     * Example: platform s2s and subPlatform native give the parameter s2s_native. An empty
     * platform becomes unkonw, and an empty eventName sends nothing.
     */
    public static void includePlatformStatistics(String eventName, String platform, String subPlatform) {
        if (!TextUtils.isEmpty(eventName)) {
            if (TextUtils.isEmpty(platform)) {
                platform = "unkonw";
            }

            if (!TextUtils.isEmpty(subPlatform)) {
                platform = platform + "_" + subPlatform;
            }
            Bundle bundle = new Bundle();
            bundle.putString("platform", platform);
            logEvent(eventName, bundle);
        }
    }

    /**
     * Applies the same platform rule as above but returns the bundle, so callers can add more keys
     * before logging.
     */
    public static Bundle createPlatformParams(String platform, String subPlatform) {
        if (TextUtils.isEmpty(platform)) {
            platform = "unkonw";
        }
        if (!TextUtils.isEmpty(subPlatform)) {
            platform = platform + "_" + subPlatform;
        }
        Bundle bundle = new Bundle();
        bundle.putString("platform", platform);
        return bundle;
    }

    /**
     * adData must be non-null. For slot home, the event logged is HWB_home_load_fai with platform,
     * error_code and error_massage.
     */
    public static void loadFailedStatistics(AdData adData, int errorCode, String errorMsg) {
        Bundle bundle = HWBFirebaseAnalyticsAgent.createPlatformParams(adData.getPlatform(), adData.getSubPlatform());
        bundle.putInt("error_code", errorCode);
        bundle.putString("error_massage", errorMsg);
        HWBFirebaseAnalyticsAgent.logEvent(adData.getAdSlotId() + "_load_fai", bundle);
    }

    public static void loadRequestStatistics(AdData adData) {
        HWBFirebaseAnalyticsAgent.includePlatformStatistics(adData.getAdSlotId() + "_load_req", adData.getPlatform(), adData.getSubPlatform());
    }

    public static void loadSuccessStatistics(AdData adData) {
        HWBFirebaseAnalyticsAgent.includePlatformStatistics(adData.getAdSlotId() + "_load_suc", adData.getPlatform(), adData.getSubPlatform());
    }

    public static void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    /**
     * The debug log prints the prefixed name, so it matches the name Firebase receives.
     */
    public static void logEvent(String eventName, Bundle bundle) {
        if (BaseApplication.getApplication() != null && !TextUtils.isEmpty(eventName)) {
            eventName = EVENT_NAME_HEAD + eventName;
            FirebaseAnalytics.getInstance(BaseApplication.getApplication()).logEvent(eventName, bundle);
            if (MTHWBusinessConfig.isDebug()) {
                Log.d(TAG, eventName + ":" + bundle);
            }
        }
    }
}
