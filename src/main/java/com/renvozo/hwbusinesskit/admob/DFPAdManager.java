/*
 * Loads and shows one custom-template native ad from Google Ad Manager through the BaseAdManager
 * lifecycle; interstitials are never supported and always fail. doLoadAdvert checks mConfig and
 * both ids, then builds the loader on a new thread. The loaded template ad goes to
 * onAdLoadSuccess, and clicks go to onAdClick. doShowAdvert later reads the template's named text
 * and image assets into mAdData and into the ad view, and it records the impression when it sets
 * the image.
 */
package com.renvozo.hwbusinesskit.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;
import com.renvozo.library.application.BaseApplication;

public class DFPAdManager extends BaseAdManager<NativeCustomTemplateAd, Object> {
    /* 背景类型 */
    // 不全屏
    private static final int BG_TYPE_NO_FULL_SCREEN = 0;
    // 全屏
    private static final int BG_TYPE_FULL_SCREEN = 1;

    @Override
    public void destroyInterstitialAd() {

    }

    @Override
    public void destroyNativeAd() {
        // Destroys and clears the inherited ad before the base cleanup runs, so a repeated call
        // skips this block.
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
            TestLog.log(this + ":NativeAd置空");
        }
        super.destroyNativeAd();
    }

    @Override
    protected void doLoadAdvert(Context context) {
        if (!mConfig.isGoogleServiceAvailable()) {
            // Fails with code 1200 before any request is built.
            onAdLoadFail(1200, "谷歌服务问题机型");
            return;
        }

        String advertId = getAdvertId();
        String customId = getCustomId();
        // A missing ad unit id or template id returns without calling onAdLoadFail or
        // onAdLoadSuccess.
        if (TextUtils.isEmpty(advertId) || TextUtils.isEmpty(customId)) {
            return;
        }

        // The loader uses the application context, not the context that was passed in. Only a load
        // failure is forwarded, as code 1202 with the SDK error code as its text. Success arrives
        // through the template callback, so onAdLoaded does nothing.
        new Thread(() -> new AdLoader.Builder(BaseApplication.getApplication(), advertId)
                .forCustomTemplateAd(customId,
                        nativeCustomTemplateAd -> onCustomLoaded(nativeCustomTemplateAd),
                        (nativeCustomTemplateAd, s) -> onCustomClick(nativeCustomTemplateAd, s))
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        onAdLoadFail(1202, String.valueOf(i));
                    }

                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdOpened() {

                    }

                    @Override
                    public void onAdLoaded() {

                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build()
                .loadAd(new PublisherAdRequest.Builder().build()))
                .start();
    }

    /**
     * The asset name passed with the click is ignored, so every click on the template counts as an
     * ad click.
     */
    private void onCustomClick(NativeCustomTemplateAd nativeCustomTemplateAd, String s) {
        onAdClick();
    }

    private void onCustomLoaded(NativeCustomTemplateAd nativeCustomTemplateAd) {
        onAdLoadSuccess(nativeCustomTemplateAd);
    }

    @Override
    protected void doShowAdvert(Context context, BaseAdView adView, NativeCustomTemplateAd nativeCustomTemplateAd) {
        if (context == null || adView == null || nativeCustomTemplateAd == null) {
            return;
        }
        NativeAdView nativeAdView = null;
        if (adView instanceof NativeAdView) {
            nativeAdView = (NativeAdView) adView;
        }
        // 设置跳转方式
        mAdData.setAction(TextUtils.isEmpty(nativeCustomTemplateAd.getText("callType")) ? null : nativeCustomTemplateAd.getText("callType").toString());
        // Each text asset that is missing or empty is stored as null rather than as an empty
        // string.
        mAdData.setUrl(TextUtils.isEmpty(nativeCustomTemplateAd.getText("callToUrl")) ? null : nativeCustomTemplateAd.getText("callToUrl").toString());

        // 广告ID
        mAdData.setAdId(TextUtils.isEmpty(nativeCustomTemplateAd.getText("adId")) ? null : nativeCustomTemplateAd.getText("adId").toString());
        // The type is always brand; the adType asset only decides whether the AdChoices icon is
        // shown.
        mAdData.setAdType("brand");

        int adTypeInt;
        // 广告类型
        String adType = TextUtils.isEmpty(nativeCustomTemplateAd.getText("adType")) ? null : nativeCustomTemplateAd.getText("adType").toString();
        // 图片资源
        Drawable drawable = nativeCustomTemplateAd.getImage("gadImage") == null ? null : nativeCustomTemplateAd.getImage("gadImage").getDrawable();
        // An absent or non-numeric adType, for example null or "abc", makes parseInt throw and
        // leaves adTypeInt at 0, which hides the AdChoices icon.
        try {
            adTypeInt = Integer.parseInt(adType);
        } catch (Exception e) {
            adTypeInt = 0;
        }

        // 广告填充
        adView.inflateContentView();
        adView.addContentView();
        adView.removeOldAdContentView();
        RelativeLayout rlContainer = adView.getRlContainer();
        ImageView ivLogo = adView.getIvAdChoices();
        ImageView ivAdDefault = null;
        ImageView ivIcon = null;
        ImageView ivAdBg = null;
        ImageView ivtmp = null;
        // The icon, background and cover views exist only on a NativeAdView. Any other BaseAdView
        // keeps them null, so for such a view only the logo can change.
        if (nativeAdView != null) {
            ivIcon = nativeAdView.getIvBottom();
            ivAdBg = nativeAdView.getIvBackground();
            ivAdDefault = nativeAdView.getIvCover();
        }
        // The background view is the preferred image target; the cover view is used only when
        // there is no background view.
        if (null != ivAdBg) {
            ivtmp = ivAdBg;
        } else if (null != ivAdDefault) {
            ivtmp = ivAdDefault;
        }
        if (rlContainer != null) {
            // 是否全屏，不全屏需要展示logo
            int bgType = BG_TYPE_NO_FULL_SCREEN;
            // A fullScreen value of "0" shows the bottom icon, and so does a non-numeric value,
            // since it leaves bgType at 0. "1" or any other number hides the icon. A missing or
            // empty value leaves the icon as it was.
            CharSequence isFullScreen = nativeCustomTemplateAd.getText("fullScreen");
            if (!TextUtils.isEmpty(isFullScreen)) {
                try {
                    bgType = Integer.parseInt(isFullScreen.toString());
                } catch (Exception e) {
                }
                if (bgType == BG_TYPE_NO_FULL_SCREEN) {
                    if (null != ivIcon) {
                        ivIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != ivIcon) {
                        ivIcon.setVisibility(View.GONE);
                    }
                }
            }
            // 设置抓取到的背景大图
            if (drawable != null && ivtmp != null) {
                // Stops any image-loader animation on the reused view before the drawable replaces
                // it. The impression is recorded only here, so an ad with no gadImage or no target
                // view records none. A tap is forwarded as a click on the gadImage asset.
                destroyImageLoaderGifAnim(ivtmp);
                ivtmp.setImageDrawable(drawable);
                ivtmp.setVisibility(View.VISIBLE);
                nativeCustomTemplateAd.recordImpression();
                ivtmp.setOnClickListener(v -> nativeCustomTemplateAd.performClick("gadImage"));
            }
        }
        // AdChoices 图标
        if (ivLogo != null) {
            // An adTypeInt of 0 hides the AdChoices icon; any other value, such as 2, shows it.
            ivLogo.setVisibility(adTypeInt == 0 ? View.GONE : View.VISIBLE);
        }
        // Reached even when no image was set, as long as all three arguments were non-null.
        onAdShowSuccess(nativeCustomTemplateAd, adView);
    }

    @Override
    protected void doLoadInterstitialAdvert(Activity activity) {
        // Interstitials fail at once: loading with code 1209 and showing with code 1012.
        onAdLoadFail(1209, "未支持插屏广告");
    }

    @Override
    protected void doShowInterstitialAdvert() {
        onAdShowFailed(1012, "未支持插屏广告");
    }

    @Override
    protected boolean isInterstitialAdPrepared() {
        // Always false, in line with the load and show methods above.
        return false;
    }
}
