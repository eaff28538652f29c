/*
 * Loads and shows rewarded video ads through the Facebook Audience Network SDK as one adapter of
 * BaseAdManager, turning SDK listener callbacks into the base class's hooks. doLoadAdvert builds a
 * RewardedVideoAd, attaches the listener and starts the load. A successful load hands the SDK's Ad
 * object to onRewardedVideoAdLoadSuccess, and doShowAdvert later receives that Ad and casts it
 * back to RewardedVideoAd to show it. The interstitial methods report no support: load and show
 * call the load-failure hook, and readiness is always false.
 */
package com.renvozo.hwbusinesskit.facebook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;

public class FacebookRewardedAdManager extends BaseAdManager<Ad, Object> {

    @Override
    protected void doLoadAdvert(Context context) {
        String advertId = getAdvertId();
        // A null or empty advert id skips the load entirely and no failure hook is called, so the
        // caller receives no result.
        if (!TextUtils.isEmpty(advertId)) {
            final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, advertId);
            rewardedVideoAd.setAdListener(new RewardedVideoAdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // The failure text is the SDK error code and message joined by one space; a
                    // null error gets a fixed placeholder text instead.
                    onAdLoadFail(ErrorCode.LOAD_FAILED_RESULT_ERROR,
                            adError != null ? (adError.getErrorCode() + " " +  adError.getErrorMessage()) : "adErro is null");
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    onRewardedVideoAdLoadSuccess(ad);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    onAdClick();
                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }

                @Override
                public void onRewardedVideoCompleted() {
                    onRewardedCompleted();
                }

                @Override
                public void onRewardedVideoClosed() {
                    onAdClosed();
                }
            });

            // Test devices are registered only in a debug configuration with a non-empty list, and
            // before loadAd so they apply to this request.
            if (MTHWBusinessConfig.isDebug() && HWBusinessSDK.getFacebookTestDevices() != null && !HWBusinessSDK.getFacebookTestDevices().isEmpty()) {
                AdSettings.addTestDevices(HWBusinessSDK.getFacebookTestDevices());
            }

            rewardedVideoAd.loadAd();
        }
    }

    @Override
    protected void doShowAdvert(Context context, BaseAdView container, final Ad ad) {
        if (ad != null) {
            // The cast relies on the ad having come from doLoadAdvert; a null ad falls through
            // with neither a success nor a failure hook.
            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) ad;

            if (rewardedVideoAd.isAdLoaded()) {
                rewardedVideoAd.show();
                onAdShowSuccess(ad, container);
            } else {
                onAdShowFailed(ErrorCode.SHOW_FAILED_NOT_PREPARE, "激励广告未准备好");
            }
        }
    }

    @Override
    protected void doLoadInterstitialAdvert(Activity activity) {
        onAdLoadFail(ErrorCode.LOAD_FAILED_NOT_SUPPORT, "未支持插屏广告");
    }

    @Override
    protected boolean isInterstitialAdPrepared() {
        return false;
    }

    @Override
    protected void doShowInterstitialAdvert() {
        onAdLoadFail(ErrorCode.LOAD_FAILED_NOT_SUPPORT, "未支持插屏广告");
    }

    @Override
    public void destroyInterstitialAd() {

    }


    @Override
    public void destroyNativeAd() {
        // Destroying and then clearing the field lets repeated calls skip this block before the
        // base class does its own cleanup.
        if (mNativeAd != null) {
            TestLog.log(this + ":广告对象置空：" + mNativeAd );
            mNativeAd.destroy();
            mNativeAd = null;
        }
        super.destroyNativeAd();
    }
}
