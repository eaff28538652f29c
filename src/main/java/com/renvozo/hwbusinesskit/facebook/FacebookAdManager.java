/*
 * Loads native and interstitial ads through the Facebook Audience Network SDK and binds a loaded
 * native ad into the library's ad views. doLoadAdvert copies the title, body and call to action
 * into mAdData before reporting success; doShowAdvert later inflates the view, fills whichever
 * child views the layout has, and registers them for click tracking. Interstitials are built on
 * the Activity, and their load, click and dismiss events go to the inherited callbacks;
 * doShowInterstitialAdvert shows one only after the SDK reports it loaded. Both destroy methods
 * release the SDK object and null the inherited field, so a new load starts from a fresh object.
 */
package com.renvozo.hwbusinesskit.facebook;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.renvozo.hwbusinesskit.core.HWBusinessSDK;
import com.renvozo.hwbusinesskit.core.MTHWBusinessConfig;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.MultiNativeAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Facebook广告信息获取
 */

public class FacebookAdManager extends BaseAdManager<Ad, com.facebook.ads.InterstitialAd> {
    /**
     * The fallback size used to size the media view when the ad has no cover image; 1200x630 gives
     * a ratio of about 1.905.
     */
    private static final int COVER_IMAGE_WIDTH = 1200;

    private static final int COVER_IMAGE_HEIGHT = 630;


    /**
     * Returns a constant false, so loadAd is always asked to cache every media type instead of
     * only the icon.
     */
    private boolean isCacheIconForFacebook() {
        return false;
    }

    @Override
    public void destroyInterstitialAd() {
        // Destroying and nulling the ad makes isInterstitialAdPrepared report false until a new
        // load.
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
            mInterstitialAd = null;
        }
    }

    @Override
    public void destroyNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
            TestLog.log(this + ":NativeAd置空");
        }
        // The SDK ad is destroyed before the base class does its own cleanup.
        super.destroyNativeAd();
    }

    @Override
    protected void doLoadAdvert(Context context) {
        // An empty placement id loads nothing and reports no failure either.
        final String placementId = getAdvertId();
        if (!TextUtils.isEmpty(placementId)) {
            com.facebook.ads.NativeAd faceBookNativeAd = new com.facebook.ads.NativeAd(context, placementId);

            faceBookNativeAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded(Ad ad) {
                    com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) ad;
                    //广告标题
                    mAdData.setTitle(nativeAd.getAdTitle());
                    //广告内容
                    mAdData.setContent(nativeAd.getAdBody());
                    //广告按钮文字
                    mAdData.setBtnText(nativeAd.getAdCallToAction());
                    // mAdData is filled before success is reported, so listeners reached through
                    // onAdLoadSuccess can read the text.
                    onAdLoadSuccess(ad);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    onAdLoadFail(ErrorCode.LOAD_FAILED_RESULT_ERROR
                            , adError.getErrorMessage());
                }

                @Override
                public void onAdClicked(Ad ad) {
                    onAdClick();
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            // Test devices are registered only in debug builds and only when the list is
            // non-empty.
            if (MTHWBusinessConfig.isDebug()
                    && HWBusinessSDK.getFacebookTestDevices() != null
                    && !HWBusinessSDK.getFacebookTestDevices().isEmpty()) {
                AdSettings.addTestDevices(HWBusinessSDK.getFacebookTestDevices());
            }
            faceBookNativeAd.loadAd(isCacheIconForFacebook()
                    ? EnumSet.of(com.facebook.ads.NativeAd.MediaCacheFlag.ICON)
                    : com.facebook.ads.NativeAd.MediaCacheFlag.ALL);
        }
    }

    @Override
    protected void doLoadInterstitialAdvert(Activity activity) {
        // Unlike the native path, the advert id is not checked for emptiness before building the
        // interstitial.
        mInterstitialAd = new com.facebook.ads.InterstitialAd(activity, getAdvertId());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                onAdClosed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A null error is reported with an empty message so the failure is still
                // delivered.
                onAdLoadFail(ErrorCode.LOAD_FAILED_RESULT_ERROR
                        , null != adError ? adError.getErrorMessage() : "");
            }

            @Override
            public void onAdLoaded(Ad ad) {
                onInterstitialAdLoadSuccess();
            }

            @Override
            public void onAdClicked(Ad ad) {
                onAdClick();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        if (MTHWBusinessConfig.isDebug()
                && HWBusinessSDK.getFacebookTestDevices() != null
                && !HWBusinessSDK.getFacebookTestDevices().isEmpty()) {
            AdSettings.addTestDevices(HWBusinessSDK.getFacebookTestDevices());
        }
        mInterstitialAd.loadAd();
    }

    @Override
    protected void doShowAdvert(Context context, BaseAdView adView, Ad nativeAd) {
        // If any argument is null, nothing is shown and no success or failure is reported.
        if (context != null && adView != null && nativeAd != null) {
            NativeAdView nativeAdView = null;
            MultiNativeAdView multiNativeAdView = null;
            // Any view that is not a NativeAdView is cast to MultiNativeAdView, so other
            // BaseAdView subclasses fail with a ClassCastException.
            if (adView instanceof NativeAdView) {
                nativeAdView = (NativeAdView) adView;
            } else {
                multiNativeAdView = (MultiNativeAdView) adView;
            }
            com.facebook.ads.NativeAd faceBookNativeAd = (com.facebook.ads.NativeAd) nativeAd;
            //布局
            adView.inflateContentView();
            adView.addContentView();
            //移除之前的广告view
            adView.removeOldAdContentView();
            //容器
            RelativeLayout rlContainer = adView.getRlContainer();
            //标题
            TextView tvTitle = adView.getTvTitle();
            //按钮文字
            TextView tvButton = adView.getTvButton();
            //内容
            TextView tvContent = adView.getTvContent();
            //icon
            ImageView ivIcon = adView.getIvIcon();
            //平台广告标识控件
            View viewPlatform = adView.getViewPlatformAdChoices();
            //广告标识图标
            ImageView ivAdChoices = adView.getIvAdChoices();
            //cover图
            ImageView ivCover = null;
            //底部图
            ImageView ivBottom = null;
            //媒体控件
            MediaView facebookMediaView = null;
            if (nativeAdView != null) {
                ivCover = nativeAdView.getIvCover();
                ivBottom = nativeAdView.getIvBottom();
                View customMediaView = nativeAdView.getFacebookMediaView();
                // Only an SDK MediaView can render the ad's media; any other view type under that
                // id is ignored and the plain cover image is used.
                if (customMediaView != null && customMediaView instanceof MediaView) {
                    facebookMediaView = (MediaView) customMediaView;
                }
            }

            // The previous and next texts are set only when both neighbour ads exist; with either
            // one missing, those views keep their old text.
            if (multiNativeAdView != null && mPreviousAdData != null && mNextAdData != null) {
                //可左右滑动原生广告控件的上一条、下一条文案view
                TextView tvPreviousTitle = multiNativeAdView.getPreviousTvTitle();
                TextView tvPreviousContent = multiNativeAdView.getPreviousTvContent();
                TextView tvNextTitle = multiNativeAdView.getTvNextTitle();
                TextView tvNextContent = multiNativeAdView.getTvNextContent();

                tvPreviousTitle.setText(mPreviousAdData.getTitle());
                tvPreviousContent.setText(mPreviousAdData.getContent());
                tvNextTitle.setText(mNextAdData.getTitle());
                tvNextContent.setText(mNextAdData.getContent());
            }

            // Each view added here is clickable through registerViewForInteraction; views the
            // layout lacks are skipped.
            List<View> views = new ArrayList<>();
            if (tvTitle != null) {
                tvTitle.setText(faceBookNativeAd.getAdTitle());
                views.add(tvTitle);
                tvTitle.setVisibility(View.VISIBLE);
            }

            if (tvButton != null) {
                tvButton.setText(faceBookNativeAd.getAdCallToAction());
                views.add(tvButton);
                tvButton.setVisibility(View.VISIBLE);
            }

            if (tvContent != null) {
                tvContent.setText(faceBookNativeAd.getAdBody());
                views.add(tvContent);
                tvContent.setVisibility(View.VISIBLE);
            }

            if (ivIcon != null) {
                // Any running GIF animation on the image view is stopped before the SDK loads the
                // new image into it.
                destroyImageLoaderGifAnim(ivIcon);
                com.facebook.ads.NativeAd.downloadAndDisplayImage(faceBookNativeAd.getAdIcon(), ivIcon);
                views.add(ivIcon);
                ivIcon.setVisibility(View.VISIBLE);
            }

            if (facebookMediaView != null) {
                //需要修改宽高
                com.facebook.ads.NativeAd.Image image = faceBookNativeAd.getAdCoverImage();
                if (image != null) {
                    // The media view is resized from the cover size, or from 1200x630 when the ad
                    // has none, before the ad is bound to it.
                    nativeAdView.resizeFacebookMediaView(image.getWidth(), image.getHeight());
                } else {
                    nativeAdView.resizeFacebookMediaView(COVER_IMAGE_WIDTH, COVER_IMAGE_HEIGHT);
                }
                facebookMediaView.setNativeAd(faceBookNativeAd);
                views.add(facebookMediaView);
                facebookMediaView.setVisibility(View.VISIBLE);
                if (ivCover != null) {
                    // INVISIBLE keeps the cover's space in the layout while the media view draws
                    // the content.
                    ivCover.setVisibility(View.INVISIBLE);
                }

            } else {
                if (ivCover != null) {
                    destroyImageLoaderGifAnim(ivCover);
                    com.facebook.ads.NativeAd.downloadAndDisplayImage(
                            faceBookNativeAd.getAdCoverImage(), ivCover);
                    views.add(ivCover);
                    ivCover.setVisibility(View.VISIBLE);
                }
            }

            //平台广告标识
            if (rlContainer != null) {
                // The AdChoices view is only built and the views only registered when the layout
                // has a container.
                AdChoicesView adChoicesView = new AdChoicesView(context, faceBookNativeAd, true);
                if (viewPlatform != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewPlatform.getLayoutParams();
                    // The placeholder is replaced by the SDK's AdChoices view in its own parent
                    // with its own layout params, and then hidden.
                    adView.addFacebookAdChoices(adChoicesView, (ViewGroup) viewPlatform.getParent(), lp);
                    viewPlatform.setVisibility(View.GONE);
                } else {
                    adView.addFacebookAdChoices(adChoicesView, rlContainer, null);
                }

                // With no views collected, click registration is skipped.
                if (!views.isEmpty()) {
                    //注册点击事件
                    faceBookNativeAd.registerViewForInteraction(rlContainer, views);
                }
            }

            if (ivAdChoices != null) {
                ivAdChoices.setVisibility(View.VISIBLE);
            }

            if (ivBottom != null) {
                ivBottom.setVisibility(View.VISIBLE);
            }

            // Success is reported even when the layout contained none of the optional child views.
            onAdShowSuccess(nativeAd, adView);
        }
    }

    @Override
    protected void doShowInterstitialAdvert() {
        // Calling show on an interstitial that is not loaded would not display anything, so that
        // case reports SHOW_FAILED_NOT_PREPARE.
        if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
            mInterstitialAd.show();
        } else {
            onAdShowFailed(ErrorCode.SHOW_FAILED_NOT_PREPARE, "插屏广告未准备好");
        }
    }

    @Override
    protected boolean isInterstitialAdPrepared() {
        // True only between a finished load and destroyInterstitialAd.
        return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
    }

}
