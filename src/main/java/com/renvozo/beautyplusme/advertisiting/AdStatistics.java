/*
 * Reports ad show and click events to Firebase Analytics, turning either a position type or an
 * AdData slot ID into an event name and attaching channel, normalized platform and, when present,
 * tag, ad ID and mediation platform. Each method except logPlatformEvent first checks the ROI
 * Firebase switch in AdConfigPrefs and sends nothing when it is false or unset. Launch-slot events
 * split further into awake or start by the isOpeningAd flag, and into brand or native by the raw
 * platform and ad type.
 */
package com.renvozo.beautyplusme.advertisiting;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renvozo.beautyplusme.app.BeautyPlusMeApplication;
import com.renvozo.beautyplusme.stats.FirebaseEventLogger;
import com.renvozo.hwbusinesskit.core.bean.AdData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.plusme.R;

public class AdStatistics {

    /**
     * Empty or null becomes UnKnow; facebook, admob, adx, mt and dfp in any case become their
     * AdConstants labels; unrecognised names pass through unchanged.
     */
    private static String normalizePlatform(String platform) {
        if (TextUtils.isEmpty(platform)) {
            platform = "UnKnow";
        } else if (platform.equalsIgnoreCase("facebook")) {
            platform = "Facebook";
        } else if (platform.equalsIgnoreCase("admob")) {
            platform = "Admob";
        } else if (platform.equalsIgnoreCase("adx")) {
            platform = "Adx";
        } else if (platform.equalsIgnoreCase("mt")) {
            platform = "MT";
        } else if (platform.equalsIgnoreCase("dfp")) {
            platform = "DFP";
        }
        return platform;
    }

    /**
     * Position-based click event sent straight through FirebaseAnalytics; positions other than the
     * three types send nothing.
     */
    public static void logBannerClick(int type, String platform) {
        platform = normalizePlatform(platform);
        boolean isNeedStatics = AdPlatformConfig.AdConfigPrefs.getBoolean(BeautyPlusMeApplication.getAppInstance(),
                AdConstants.ConfigKeys.KEY_ROI_FIREBASE_SWITCH);
        if (isNeedStatics) {
            String keyName = null;
            Bundle bundle = new Bundle();
            bundle.putString("channel", com.renvozo.beautyplusme.common.utils.AppUtils.getChannelName(BeautyPlusMeApplication.getAppInstance()));
            bundle.putString("platform", platform);

            if (type == AdConstants.TYPE_ALBUM) {
                keyName = "ad_album_banner_click";
                FirebaseAnalytics.getInstance(BeautyPlusMeApplication.getAppInstance()).logEvent(keyName, bundle);
            } else if (type == AdConstants.TYPE_SHARE) {
                keyName = "ad_share_banner_click";
                FirebaseAnalytics.getInstance(BeautyPlusMeApplication.getAppInstance()).logEvent(keyName, bundle);
            } else if (type == AdConstants.TYPE_SELFIE_SAVE) {
                keyName = "ad_selfie_save_banner_click";
                FirebaseAnalytics.getInstance(BeautyPlusMeApplication.getAppInstance()).logEvent(keyName, bundle);
            }
        }
    }

    public static void logAdShow(AdData adData) {
        logAdShow(adData, false);
    }

    /**
     * adData and its slot ID must be non-null, since both are dereferenced before any check.
     */
    public static void logAdShow(AdData adData, boolean isOpeningAd) {

        String platform = adData.getPlatform();
        platform = normalizePlatform(platform);
        String adSlotId = adData.getAdSlotId();
        String tag = adData.getTag();
        String subPlatform = adData.getSubPlatform();

        String keyName = "";
        Context ctx = BaseApplication.getApplication();

        // Slot IDs are compared with string resources; a slot matching none leaves keyName empty.
        if (adSlotId.equals(ctx.getString(R.string.ad_slot_album))) {
            keyName = "ad_album_banner_show";
        } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_bucket))) {
            keyName = "ad_bucket_banner_show";
        } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_save))) {
            keyName = "ad_share_banner_show";
        } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_selfiesave))) {
            keyName = "ad_selfie_save_banner_show";
        } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_launch_ad))) {
            // isOpeningAd picks awake events, otherwise start events. Brand means platform dfp or
            // mt, or s2s with ad type brand, tested on the raw case-sensitive platform: "DFP" is
            // logged as platform DFP yet counts as native.
            if (isOpeningAd) {
                //开屏广告
                if ("dfp".equals(adData.getPlatform()) || "mt".equals(adData.getPlatform()) ||
                        ("s2s".equals(adData.getPlatform()) && "brand".equals(adData.getAdType()))) {
                    keyName = "ad_awake_full_brand_show";
                } else {
                    keyName = "ad_awake_full_native_show";
                }
            } else {
                //启动广告
                if ("dfp".equals(adData.getPlatform()) || "mt".equals(adData.getPlatform()) ||
                        ("s2s".equals(adData.getPlatform()) && "brand".equals(adData.getAdType()))) {
                    keyName = "ad_start_full_brand_show";
                } else {
                    keyName = "ad_start_full_native_show";
                }
            }
        }

        // The length check drops unmatched slots before the switch is even read.
        if (keyName.length() != 0 && AdPlatformConfig.AdConfigPrefs.getBoolean(ctx,
                AdConstants.ConfigKeys.KEY_ROI_FIREBASE_SWITCH)) {
            Bundle bundle = new Bundle();
            bundle.putString("channel", com.renvozo.beautyplusme.common.utils.AppUtils.getChannelName(ctx));
            bundle.putString("platform", platform);
            // Optional fields are added only when non-empty, so events with the same name can
            // carry different keys.
            if (!TextUtils.isEmpty(tag)) {
                bundle.putString("tag", tag);
            }
            if (!TextUtils.isEmpty(adData.getAdId())) {
                bundle.putString("ID", adData.getAdId());
            }
            if (!TextUtils.isEmpty(subPlatform)) {
                bundle.putString("mediationPlatform", subPlatform);
            }
            FirebaseEventLogger.logEvent(ctx, keyName, bundle);
        }
    }

    /**
     * Same position-to-name mapping as logBannerClick, but for shows, and with the parameters in
     * (platform, type) order instead of (type, platform).
     */
    public static void logBannerShow(String platform, int type) {
        platform = normalizePlatform(platform);
        String keyName = "";
        if (type == AdConstants.TYPE_ALBUM) {
            keyName = "ad_album_banner_show";
        } else if (type == AdConstants.TYPE_SHARE) {
            keyName = "ad_share_banner_show";
        } else if (type == AdConstants.TYPE_SELFIE_SAVE) {
            keyName = "ad_selfie_save_banner_show";
        }
        if (keyName.length() != 0 && AdPlatformConfig.AdConfigPrefs.getBoolean(BeautyPlusMeApplication.getAppInstance(),
                AdConstants.ConfigKeys.KEY_ROI_FIREBASE_SWITCH)) {
            Bundle bundle = new Bundle();
            bundle.putString("channel", com.renvozo.beautyplusme.common.utils.AppUtils.getChannelName(BeautyPlusMeApplication.getAppInstance()));
            bundle.putString("platform", platform);
            FirebaseAnalytics.getInstance(BeautyPlusMeApplication.getAppInstance()).logEvent(keyName, bundle);
        }
    }

    /**
     * Unlike the other methods, sends regardless of the ROI switch and does not normalize the
     * platform; an empty event name is dropped.
     */
    public static void logPlatformEvent(String eventName, String platform) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        if (TextUtils.isEmpty(platform)) {
            // The fallback here is the lowercase unkonw, not normalizePlatform's UnKnow, so the
            // two reach analytics as separate platform values.
            platform = "unkonw";
        }
        Bundle bundle = new Bundle();
        bundle.putString("platform", platform);
        FirebaseEventLogger.logEvent(BaseApplication.getApplication(), eventName, bundle);
    }

    public static void logAdClick(AdData adData) {
        logAdClick(adData, false);
    }

    /**
     * Builds the bundle before matching the slot, then logs the one event name that the slot and
     * launch flags select; an unmatched slot builds a bundle but logs nothing.
     */
    public static void logAdClick(AdData adData, boolean isOpeningAd) {
        String adSlotId = "";
        String platform = adData.getPlatform();
        platform = normalizePlatform(platform);
        adSlotId = adData.getAdSlotId();
        String tag = adData.getTag();
        String subPlatform = adData.getSubPlatform();
        Context ctx = BaseApplication.getApplication();

        boolean isNeedStatics = AdPlatformConfig.AdConfigPrefs.getBoolean(ctx,
                AdConstants.ConfigKeys.KEY_ROI_FIREBASE_SWITCH);
        if (isNeedStatics) {
            String keyName = null;
            Bundle bundle = new Bundle();
            bundle.putString("channel", com.renvozo.beautyplusme.common.utils.AppUtils.getChannelName(ctx));
            bundle.putString("platform", platform);
            if (!TextUtils.isEmpty(tag)) {
                bundle.putString("tag", tag);
            }
            if (!TextUtils.isEmpty(adData.getAdId())) {
                bundle.putString("ID", adData.getAdId());
            }
            if (!TextUtils.isEmpty(subPlatform)) {
                bundle.putString("mediationPlatform", subPlatform);
            }
            if (adSlotId.equals(ctx.getString(R.string.ad_slot_album))) {
                keyName = "ad_album_banner_click";
                FirebaseEventLogger.logEvent(ctx, keyName, bundle);
            } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_bucket))) {
                keyName = "ad_bucket_banner_click";
                FirebaseEventLogger.logEvent(ctx, keyName, bundle);
            } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_save))) {
                keyName = "ad_share_banner_click";
                FirebaseEventLogger.logEvent(ctx, keyName, bundle);
            } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_selfiesave))) {
                keyName = "ad_selfie_save_banner_click";
                FirebaseEventLogger.logEvent(ctx, keyName, bundle);
            } else if (adSlotId.equals(ctx.getString(R.string.ad_slot_launch_ad))) {
                // Same brand or native rule as logAdShow, tested on the raw platform string.
                if (isOpeningAd) {
                    //开屏广告
                    if ("dfp".equals(adData.getPlatform()) || "mt".equals(adData.getPlatform()) ||
                            ("s2s".equals(adData.getPlatform()) && "brand".equals(adData.getAdType()))) {
                        keyName = "ad_awake_full_brand_click";
                        FirebaseEventLogger.logEvent(ctx, keyName, bundle);
                    } else {
                        keyName = "ad_awake_full_native_click";
                        FirebaseEventLogger.logEvent(ctx, keyName, bundle);
                    }
                } else {
                    //启动广告
                    if ("dfp".equals(adData.getPlatform()) || "mt".equals(adData.getPlatform()) ||
                            ("s2s".equals(adData.getPlatform()) && "brand".equals(adData.getAdType()))) {
                        keyName = "ad_start_full_brand_click";
                        FirebaseEventLogger.logEvent(ctx, keyName, bundle);
                    } else {
                        keyName = "ad_start_full_native_click";
                        FirebaseEventLogger.logEvent(ctx, keyName, bundle);
                    }
                }
            }
        }
    }

}
