/*
 * Connects the Google Mobile Ads SDK to the kit's BaseAdManager. Native ads load through an
 * AdLoader and interstitials through InterstitialAd, and loaded native ads are bound into the
 * kit's view widgets. A background thread builds the AdLoader; its callbacks copy title, body and
 * button text into mAdData, work out the mediation sub-platform and pass an AdMobModelContainer to
 * onAdLoadSuccess. doShowAdvert then wraps the widget's content view in a NativeAppInstallAdView
 * or NativeContentAdView, and keeps that view and the ad in fields so destroyNativeAd can release
 * them. Loading and showing share mAdLoader and mMediationPlatform, so the platform check must run
 * after the loader is built and before showing copies it into the ad data.
 */
package com.renvozo.hwbusinesskit.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.MultiNativeAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;

import java.util.Map;

/**
 * Binds the base manager's native model type to AdMobModelContainer and its interstitial type to
 * the SDK's InterstitialAd.
 */
public class GoogleAdManager extends BaseAdManager<AdMobModelContainer, InterstitialAd> {

    /**
     * Key read from a native ad's extras bundle when a custom event adapter served the ad; its
     * value names the network that filled it.
     */
    public static final String MEDIATION_PLATFORM = "mediation_platform";

    /**
     * Stored as the sub-platform when a custom event ad carries no usable MEDIATION_PLATFORM
     * extra.
     */
    private static final String MEDIATION_PLATFORM_UNKNOW = "mediation_platform_unknow";
    /**
     * Both adapter names are compared exactly against the class name the loader reports for the ad
     * it delivered.
     */
    private static final String FACEBOOK_MEDIATION_ADAPTER_CLASS_NAME = "com.google.ads.mediation.facebook.FacebookAdapter";
    private static final String CUSTOM_EVENT_MEDIATION_ADAPTER_CLASS_NAME = "com.google.android.gms.ads.mediation.customevent.CustomEventAdapter";
    /**
     * Built and assigned on the loading thread in doLoadAdvert, and read by checkMediationPlatform
     * to get the adapter class name.
     */
    private AdLoader mAdLoader;
    /**
     * At most one of these two views is stored by each doShowAdvert call, depending on which kind
     * of ad the container holds.
     */
    private NativeAppInstallAdView mAppInstallAdView;
    private NativeContentAdView mContentAdView;

    /**
     * 判断聚合平台的具体类型
     */
    private void checkMediationPlatform(Bundle extras) {
        // For any other platform name, or before a loader exists, mMediationPlatform keeps
        // whatever value it already had.
        if ("admob_mediation".equals(mPlatformName)) {
            if (mAdLoader != null) {
                String className = mAdLoader.getMediationAdapterClassName();
                if (!TextUtils.isEmpty(className)) {
                    // The result of mAdLoader.getMediationAdapterClassName() is matched against the
                    // two adapter class names. Facebook maps to "facebook", and any other non-empty
                    // or empty result maps to "admob".
                    if (FACEBOOK_MEDIATION_ADAPTER_CLASS_NAME.equals(className)) {
                        mMediationPlatform = "facebook";
                    } else if (CUSTOM_EVENT_MEDIATION_ADAPTER_CLASS_NAME.equals(className)) {
                        // A custom event ad names its own network through the extras, so a value
                        // of "x" becomes the sub-platform "x", while a null or empty value becomes
                        // MEDIATION_PLATFORM_UNKNOW.
                        String temp = extras.getString(MEDIATION_PLATFORM);
                        if (TextUtils.isEmpty(temp)) {
                            mMediationPlatform = MEDIATION_PLATFORM_UNKNOW;
                        } else {
                            mMediationPlatform = temp;
                        }
                    } else {
                        mMediationPlatform = "admob";
                    }
                } else {
                    mMediationPlatform = "admob";
                }
                TestLog.log("该聚合广告是" + mMediationPlatform + "平台");
            }
        }
    }

    @Override
    public void destroyInterstitialAd() {
        // The reference is only dropped. A later doLoadInterstitialAdvert call creates a fresh
        // instance.
        mInterstitialAd = null;
    }

    @Override
    public void destroyNativeAd() {
        // The install ad is checked first, and the content ad is destroyed only when no install ad
        // is held. The container reference is cleared either way.
        if (mNativeAd != null) {
            if (mNativeAd.appInstallAd != null) {
                mNativeAd.appInstallAd.destroy();
                mNativeAd.appInstallAd = null;
            } else if (mNativeAd.contentAd != null) {
                mNativeAd.contentAd.destroy();
                mNativeAd.contentAd = null;
            }
            mNativeAd = null;
            TestLog.log(this + ":NativeAd置空");
        }
        // The Google wrapper views stored by doShowAdvert are released with the same install-first
        // order.
        if (mAppInstallAdView != null) {
            mAppInstallAdView.destroy();
            mAppInstallAdView = null;
        } else if (mContentAdView != null) {
            mContentAdView.destroy();
            mContentAdView = null;
        }
        // The base cleanup runs last, after the SDK objects held here are released.
        super.destroyNativeAd();
    }

    @Override
    protected void doLoadAdvert(Context context) {
        // Fails fast with code 1200 so no SDK work starts when the configuration reports Google
        // services unavailable.
        if (!mConfig.isGoogleServiceAvailable()) {
            onAdLoadFail(1200, "谷歌服务问题机型");
            return;
        }
        final String advertId = getAdvertId();
        // An empty ad unit ID ends the load without any success or failure callback.
        if (TextUtils.isEmpty(advertId)) {
            return;
        }
        // mAdLoader is assigned on this thread just before loadAd. Callbacks that read it through
        // checkMediationPlatform therefore see the loader that issued the request.
        new Thread(() -> {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, advertId)
                    .forAppInstallAd(appInstallAd -> {
                        // Both ad kinds follow the same steps: wrap the ad, resolve the mediation
                        // sub-platform from its extras, copy its text fields into mAdData, then
                        // report success.
                        AdMobModelContainer container = new AdMobModelContainer(appInstallAd);
                        checkMediationPlatform(appInstallAd.getExtras());
                        mAdData.setTitle(appInstallAd.getHeadline().toString());
                        mAdData.setContent(appInstallAd.getBody().toString());
                        mAdData.setBtnText(appInstallAd.getCallToAction().toString());
                        onAdLoadSuccess(container);
                    })
                    .forContentAd(contentAd -> {
                        AdMobModelContainer container = new AdMobModelContainer(contentAd);
                        checkMediationPlatform(contentAd.getExtras());
                        mAdData.setTitle(contentAd.getHeadline().toString());
                        mAdData.setContent(contentAd.getBody().toString());
                        mAdData.setBtnText(contentAd.getCallToAction().toString());
                        onAdLoadSuccess(container);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            // The SDK's numeric error code is passed as the message text under the
                            // kit's code 1202.
                            GoogleAdManager.this.onAdLoadFail(1202, String.valueOf(i));
                        }

                        @Override
                        public void onAdOpened() {
                            // Opening a native ad is reported as a click.
                            GoogleAdManager.this.onAdClick();
                        }
                    });
            Map<String, Integer> googleAdChoicesPlacementMap = mConfig.getGoogleAdChoicesPlacementMap();
            int googleAdChoicesPlacement;
            // Falls back to placement 1 when no map exists or the slot has no entry. For example,
            // with the map {A: 3}, slot A gets 3, slot B gets 1, and {A: 5} also gives slot A the
            // value 1.
            if (googleAdChoicesPlacementMap == null || googleAdChoicesPlacementMap.isEmpty() || !googleAdChoicesPlacementMap.containsKey(mAdData.getAdSlotId())) {
                googleAdChoicesPlacement = 1;
            } else {
                // Configured placements 0, 2 and 3 are used as given; anything else falls back to 1
                switch (googleAdChoicesPlacementMap.get(mAdData.getAdSlotId())) {
                case 0:
                    googleAdChoicesPlacement = 0;
                    break;
                case 2:
                    googleAdChoicesPlacement = 2;
                    break;
                case 3:
                    googleAdChoicesPlacement = 3;
                    break;
                default:
                    googleAdChoicesPlacement = 1;
                    break;
                }
            }
            // Only the "video" type adds video options, with playback starting muted. Both
            // branches apply the same AdChoices placement.
            if ("video".equals(mPlatform.getType())) {
                VideoOptions mVideoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions mNativeAdOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(mVideoOptions)
                        .setAdChoicesPlacement(googleAdChoicesPlacement)
                        .build();
                adLoaderBuilder.withNativeAdOptions(mNativeAdOptions);
            } else {
                NativeAdOptions mNativeAdOptions = new NativeAdOptions.Builder()
                        .setAdChoicesPlacement(googleAdChoicesPlacement)
                        .build();
                adLoaderBuilder.withNativeAdOptions(mNativeAdOptions);
            }
            // The loader is stored before the request starts so the load callbacks can ask it for
            // the mediation adapter class name.
            mAdLoader = adLoaderBuilder.build();
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdLoader.loadAd(adRequest);
        }).start();
    }

    @Override
    protected void doLoadInterstitialAdvert(Activity activity) {
        // Each call builds a new interstitial and replaces the previous reference, so only the
        // latest request can be shown.
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(getAdvertId());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                GoogleAdManager.this.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                GoogleAdManager.this.onAdLoadFail(1202, String.valueOf(i));
            }

            @Override
            public void onAdLeftApplication() {
                // For interstitials, leaving the application counts as a click. onAdOpened below
                // does nothing, so opening alone reports nothing.
                GoogleAdManager.this.onAdClick();
            }

            @Override
            public void onAdLoaded() {
                // This is the only path to interstitial load success. doShowInterstitialAdvert
                // checks isLoaded again before showing.
                GoogleAdManager.this.onInterstitialAdLoadSuccess();
            }

            @Override
            public void onAdOpened() {

            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void doShowAdvert(Context context, BaseAdView adView, AdMobModelContainer model) {
        // Returns with no show callback when any argument is null.
        if (context == null || adView == null || model == null) {
            return;
        }
        // Copies the sub-platform that checkMediationPlatform stored during the load.
        if ("admob_mediation".equals(mPlatformName)) {
            mAdData.setSubPlatform(mMediationPlatform);
        }
        NativeAdView nativeAdView = null;
        MultiNativeAdView multiNativeAdView = null;
        boolean isShowImage = false;
        // Any widget that is not a NativeAdView is cast to MultiNativeAdView. The cover image,
        // bottom image and Google media view come only from a NativeAdView.
        if (adView instanceof NativeAdView) {
            nativeAdView = (NativeAdView) adView;
        } else {
            multiNativeAdView = (MultiNativeAdView) adView;
        }
        // The widget inflates and splits its layout and drops the previous ad's content before the
        // getters below read the fresh child views.
        adView.inflateContentView();
        adView.separateContentView();
        adView.removeOldAdContentView();
        RelativeLayout contentView = adView.getRlContainer();
        TextView tvTitle = adView.getTvTitle();
        TextView tvContent = adView.getTvContent();
        TextView tvButton = adView.getTvButton();
        ImageView ivLogo = adView.getIvIcon();
        ImageView ivCover = null;
        ImageView ivBottom = null;
        ImageView ivAdChoices = adView.getIvAdChoices();
        View viewPlatformAdChoices = adView.getViewPlatformAdChoices();
        if (nativeAdView != null) {
            ivCover = nativeAdView.getIvCover();
            ivBottom = nativeAdView.getIvBottom();
        }
        // Neighbouring ad text is filled in only when both the previous and the next ad data
        // exist.
        if (multiNativeAdView != null && mPreviousAdData != null && mNextAdData != null) {
            TextView tvPreviousTitle = multiNativeAdView.getPreviousTvTitle();
            TextView tvPreviousContent = multiNativeAdView.getPreviousTvContent();
            TextView tvNextTitle = multiNativeAdView.getTvNextTitle();
            TextView tvNextContent = multiNativeAdView.getTvNextContent();
            tvPreviousTitle.setText(mPreviousAdData.getTitle());
            tvPreviousContent.setText(mPreviousAdData.getContent());
            tvNextTitle.setText(mNextAdData.getTitle());
            tvNextContent.setText(mNextAdData.getContent());
        }
        // An install ad takes priority over a content ad. The widget's content view is moved into
        // the SDK's ad view, and the text, icon and image views are then registered with it.
        if (model.appInstallAd != null) {
            NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(context);
            if (contentView != null) {
                appInstallAdView.addView(contentView);
            }
            if (tvTitle != null) {
                appInstallAdView.setHeadlineView(tvTitle);
                tvTitle.setText(model.appInstallAd.getHeadline());
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (tvContent != null) {
                appInstallAdView.setBodyView(tvContent);
                tvContent.setText(model.appInstallAd.getBody());
                tvContent.setVisibility(View.VISIBLE);
            }
            if (tvButton != null) {
                appInstallAdView.setCallToActionView(tvButton);
                tvButton.setText(model.appInstallAd.getCallToAction());
                tvButton.setVisibility(View.VISIBLE);
            }
            // Stays true when the ad has no icon. A multi-ad widget then uses the first ad image
            // as its icon further down.
            boolean iconNeedShow = true;
            if (ivLogo != null) {
                if (model.appInstallAd.getIcon() != null) {
                    destroyImageLoaderGifAnim(ivLogo);
                    appInstallAdView.setIconView(ivLogo);
                    ivLogo.setImageDrawable(model.appInstallAd.getIcon().getDrawable());
                    ivLogo.setVisibility(View.VISIBLE);
                    iconNeedShow = false;
                } else {
                    if (nativeAdView != null) {
                        // A NativeAdView without an icon either collapses the slot or keeps its
                        // space, as it chooses. For a multi-ad widget the icon's visibility is
                        // left unchanged.
                        ivLogo.setVisibility(nativeAdView.isSetGoneWhenNoIcon() ? View.GONE : View.INVISIBLE);
                    }
                }
            }
            boolean isVideo = model.appInstallAd.getVideoController().hasVideoContent();
            boolean hasImage = model.appInstallAd.getImages() != null && model.appInstallAd.getImages().size() > 0;
            MediaView mediaView = null;
            if (nativeAdView != null) {
                View mediaContainer = nativeAdView.getGoogleMediaView();
                if (mediaContainer != null && mediaContainer instanceof MediaView) {
                    mediaView = (MediaView) mediaContainer;
                }
            }
            // The video path needs three things: video content, the "video" platform type and a
            // MediaView in the widget. If an image exists, its intrinsic size sets the media view
            // size; for example, a 1200×627 image gives resizeGoogleMediaView(1200, 627), and the
            // cover is made invisible.
            if (isVideo && "video".equals(mPlatform.getType()) && mediaView != null) {
                TestLog.log("展示admob视频广告");
                isShowImage = true;
                if (hasImage) {
                    Drawable drawable = model.appInstallAd.getImages().get(0).getDrawable();
                    int imageWidth = drawable.getIntrinsicWidth();
                    int imageHeight = drawable.getIntrinsicHeight();
                    nativeAdView.resizeGoogleMediaView(imageWidth, imageHeight);
                    if (ivCover != null) {
                        ivCover.setVisibility(View.INVISIBLE);
                    }
                }
                appInstallAdView.setMediaView(mediaView);
            } else if (hasImage) {
                if ("admob".equals(mPlatformName)) {
                    TestLog.log("展示admob图片install广告");
                }
                isShowImage = true;
                if (ivCover != null) {
                    destroyImageLoaderGifAnim(ivCover);
                    appInstallAdView.setImageView(ivCover);
                    Drawable drawable = model.appInstallAd.getImages().get(0).getDrawable();
                    if (drawable != null && "admob".equals(mPlatformName)) {
                        TestLog.log("展示admob图片install广告：" + drawable);
                    }
                    ivCover.setImageDrawable(drawable);
                    ivCover.setVisibility(View.VISIBLE);
                }
                // A multi-ad widget with no icon from the ad shows the first image in the icon
                // slot instead.
                if (iconNeedShow && ivLogo != null && multiNativeAdView != null) {
                    destroyImageLoaderGifAnim(ivLogo);
                    appInstallAdView.setIconView(ivLogo);
                    ivLogo.setImageDrawable(model.appInstallAd.getImages().get(0).getDrawable());
                    ivLogo.setVisibility(View.VISIBLE);
                }
            }
            // The ad is attached only after its child views are registered, and then the wrapper
            // is added to the widget.
            appInstallAdView.setNativeAd(model.appInstallAd);
            adView.addGoogleNativeAdView(appInstallAdView);
            // Stored so destroyNativeAd can destroy this wrapper later.
            mAppInstallAdView = appInstallAdView;
        } else if (model.contentAd != null) {
            NativeContentAdView contentAdView = new NativeContentAdView(context);
            if (contentView != null) {
                contentAdView.addView(contentView);
            }
            if (tvTitle != null) {
                contentAdView.setHeadlineView(tvTitle);
                tvTitle.setText(model.contentAd.getHeadline());
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (tvContent != null) {
                contentAdView.setBodyView(tvContent);
                tvContent.setText(model.contentAd.getBody());
                tvContent.setVisibility(View.VISIBLE);
            }
            if (tvButton != null) {
                contentAdView.setCallToActionView(tvButton);
                tvButton.setText(model.contentAd.getCallToAction());
                tvButton.setVisibility(View.VISIBLE);
            }
            boolean iconNeedShow = true;
            if (ivLogo != null) {
                // Content ads have a logo instead of an icon. It fills the same image view and is
                // registered through setLogoView.
                if (model.contentAd.getLogo() != null) {
                    destroyImageLoaderGifAnim(ivLogo);
                    contentAdView.setLogoView(ivLogo);
                    ivLogo.setImageDrawable(model.contentAd.getLogo().getDrawable());
                    ivLogo.setVisibility(View.VISIBLE);
                    iconNeedShow = false;
                } else {
                    if (nativeAdView != null) {
                        ivLogo.setVisibility(nativeAdView.isSetGoneWhenNoIcon() ? View.GONE : View.INVISIBLE);
                    }
                }
            }
            // Content ads have no video branch. Any image sets isShowImage, even when the widget
            // has no cover view.
            if (model.contentAd.getImages() != null && model.contentAd.getImages().size() > 0) {
                isShowImage = true;
                if ("admob".equals(mPlatformName)) {
                    TestLog.log("展示admob图片content广告");
                }
                if (ivCover != null) {
                    contentAdView.setImageView(ivCover);
                    destroyImageLoaderGifAnim(ivCover);
                    Drawable drawable = model.contentAd.getImages().get(0).getDrawable();
                    if (drawable != null && "admob".equals(mPlatformName)) {
                        TestLog.log("展示admob图片content广告：" + drawable);
                    }
                    ivCover.setImageDrawable(drawable);
                    ivCover.setVisibility(View.VISIBLE);
                }
                if (iconNeedShow && ivLogo != null && multiNativeAdView != null) {
                    destroyImageLoaderGifAnim(ivLogo);
                    contentAdView.setLogoView(ivLogo);
                    ivLogo.setImageDrawable(model.contentAd.getImages().get(0).getDrawable());
                    ivLogo.setVisibility(View.VISIBLE);
                }
            }
            contentAdView.setNativeAd(model.contentAd);
            adView.addGoogleNativeAdView(contentAdView);
            mContentAdView = contentAdView;
        }
        // Hides the widget's platform-specific AdChoices view and shows the kit's own AdChoices
        // image.
        if (viewPlatformAdChoices != null) {
            viewPlatformAdChoices.setVisibility(View.GONE);
        }
        if (ivAdChoices != null) {
            ivAdChoices.setVisibility(View.VISIBLE);
        }
        if (ivBottom != null) {
            ivBottom.setVisibility(View.VISIBLE);
        }
        // A show succeeds when an image or video was bound, or for the "banner" type without one.
        // For example, a content ad with no images on a non-banner type fails with 1010.
        if (isShowImage
                || "banner".equals(mPlatform.getType())) {
            onAdShowSuccess(model, adView);
        } else {
            onAdShowFailed(1010, "缺少广告大图或视频");
        }
    }

    @Override
    protected void doShowInterstitialAdvert() {
        // Shows only a loaded interstitial. A null or still-loading interstitial reports failure
        // code 1013.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            onAdShowFailed(1013, "插屏广告未准备好");
        }
    }

    @Override
    protected boolean isInterstitialAdPrepared() {
        // Uses the same test as doShowInterstitialAdvert, so a true result means a show call will
        // go ahead.
        return mInterstitialAd != null && mInterstitialAd.isLoaded();
    }
}
