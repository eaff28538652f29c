/*
 * Holds a static map from ad slot id to layout resource id, and creates the BaseAdManager that
 * matches a platform name. The facebook, admob family, mopub, dfp and display managers are loaded
 * by class name through reflection, so this class has no compile-time reference to them. If such a
 * class cannot be loaded or instantiated, the exception is logged and null is returned. "mt" and
 * "s2s" are built directly, and any other platform name also yields null.
 */
package com.renvozo.hwbusinesskit.core.manager;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.hwbusinesskit.core.mt.MTAdManager;
import com.renvozo.hwbusinesskit.core.s2s.S2sAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;

import java.util.HashMap;
import java.util.Map;

public class AdManagerFactory {
    private final static String GOOGLE_AD_MANAGER_CLASS_NAME = "com.renvozo.hwbusinesskit.admob.GoogleAdManager";
    private final static String MOPUB_AD_MANAGER_CLASS_NAME = "com.renvozo.hwbusinesskit.mopub.MopubAdManager";
    private final static String DFP_AD_MANAGER_CLASS_NAME = "com.renvozo.hwbusinesskit.admob.DFPAdManager";
    private final static String FACEBOOK_REWARDED_AD_MANAGER_CLASS_NAME = "com.renvozo.hwbusinesskit.facebook.FacebookRewardedAdManager";
    private final static String FACEBOOK_AD_MANAGER_CLASS_NAME = "com.renvozo.hwbusinesskit.facebook.FacebookAdManager";
    private final static String DISPLAY_AD_MANAGER_CLASS_NAME = "com.renvozo.hwbusinesskit.display.DisplayAdManager";
    /**
     * Stays null until the first add and is created lazily without synchronization.
     */
    private static Map<String, Integer> mADLayoutIds;

    /**
     * Merges the given entries; an id already present gets the new layout id.
     */
    public static void addLayoutId(Map<String, Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        if (mADLayoutIds == null) {
            mADLayoutIds = new HashMap<>();
        }
        mADLayoutIds.putAll(ids);
    }

    /**
     * Returns -1 for an empty id, an uncreated or empty map, or an unknown slot id.
     */
    public static int getLayoutId(String adSlotId) {
        if (TextUtils.isEmpty(adSlotId) || mADLayoutIds == null || mADLayoutIds.size() == 0 ||
                !mADLayoutIds.containsKey(adSlotId)) {
            return -1;
        }
        return mADLayoutIds.get(adSlotId);
    }

    /**
     * Empty ids are ignored, so getLayoutId never sees an entry it would reject anyway.
     */
    public static void addLayoutId(String adSlotId, int layoutId) {
        if (TextUtils.isEmpty(adSlotId)) {
            return;
        }
        if (mADLayoutIds == null) {
            mADLayoutIds = new HashMap<>();
        }
        mADLayoutIds.put(adSlotId, layoutId);
    }

    /**
     * Returns the live shared map, or null if nothing was ever added.
     */
    public static Map<String, Integer> getLayoutIds() {
        return mADLayoutIds;
    }

    /**
     * Matches platform names exactly and is case-sensitive; adType matters only for facebook.
     */
    public static BaseAdManager createAdManager(String platform, String adType) {
        try {
            if ("facebook".equals(platform)) {
                // Only the exact type "rewarded_video" selects the rewarded Facebook manager;
                // every other type gets the standard one.
                boolean isRewardedAd = "rewarded_video".equals(adType);
                Class clazz = isRewardedAd ? Class.forName(FACEBOOK_REWARDED_AD_MANAGER_CLASS_NAME) : Class.forName(FACEBOOK_AD_MANAGER_CLASS_NAME);
                // newInstance needs an accessible no-argument constructor. A missing class, a
                // failed construction or a failed cast all land in the catch below.
                return (BaseAdManager) clazz.newInstance();
            } else if ("admob".equals(platform)
                    || "adx".equals(platform)
                    || "admob_mediation".equals(platform)) {
                // admob, adx and admob_mediation all share one Google manager class.
                Class clazz = Class.forName(GOOGLE_AD_MANAGER_CLASS_NAME);
                return (BaseAdManager) clazz.newInstance();
            } else if ("mopub".equals(platform)) {
                Class clazz = Class.forName(MOPUB_AD_MANAGER_CLASS_NAME);
                return (BaseAdManager) clazz.newInstance();
            } else if ("dfp".equals(platform)) {
                Class clazz = Class.forName(DFP_AD_MANAGER_CLASS_NAME);
                return (BaseAdManager) clazz.newInstance();
            } else if ("display".equals(platform)) {
                Class clazz = Class.forName(DISPLAY_AD_MANAGER_CLASS_NAME);
                return (BaseAdManager) clazz.newInstance();
            } else if ("mt".equals(platform)) {
                return new MTAdManager();
            } else if ("s2s".equals(platform)) {
                return new S2sAdManager();
            }
        } catch (Exception e) {
            // Covers reflection failures for every branch, so a platform module left out of the
            // build produces null rather than a crash.
            TestLog.log("异常，找不到该广告平台类：" + platform);
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }
}
