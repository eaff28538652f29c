/*
 * Loads server-to-server ads for a slot through S2sAdController and draws them into native or
 * multi-native ad views. Loading copies the ad's title, body and call-to-action text into mAdData
 * before success is reported. Showing records the show with the controller, then fills the text,
 * icon and cover views according to the ad type. It reports success once the cover image arrives,
 * or at once for a banner that has no cover view. Impression and click tracking URLs are sent as
 * fire-and-forget HTTP requests, and a click opens the ad's call URL.
 */
package com.renvozo.hwbusinesskit.core.s2s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.hwbusinesskit.core.bean.ErrorCode;
import com.renvozo.hwbusinesskit.core.manager.BaseAdManager;
import com.renvozo.hwbusinesskit.core.s2s.bean.S2sAd;
import com.renvozo.hwbusinesskit.core.utils.DiskCacheUtil;
import com.renvozo.hwbusinesskit.core.utils.GlideUtil;
import com.renvozo.hwbusinesskit.core.utils.TestLog;
import com.renvozo.hwbusinesskit.core.widget.BaseAdView;
import com.renvozo.hwbusinesskit.core.widget.MultiNativeAdView;
import com.renvozo.hwbusinesskit.core.widget.NativeAdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class S2sAdManager extends BaseAdManager<S2sAd, Object> {

    @Override
    protected void doLoadAdvert(Context context) {
        // The text fields are copied into mAdData before onAdLoadSuccess, so they are already set
        // when success handling runs. A failure is passed on with its message under the
        // result-error code.
        S2sAdController.loadAd(mAdSlot, new S2sAdListener() {
            @Override
            public void onLoaded(S2sAd ad) {
                mAdData.setTitle(ad.getTitle());
                mAdData.setContent(ad.getBody());
                mAdData.setBtnText(ad.getCall_title());
                onAdLoadSuccess(ad);
            }

            @Override
            public void onFailed(String failMessage) {
                onAdLoadFail(ErrorCode.LOAD_FAILED_RESULT_ERROR, failMessage);
            }
        });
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
    protected void setExpirationTime() {
        // Without a loaded native ad, the previous mExpirationTime is kept.
        if (null != mNativeAd) {
            mExpirationTime = mNativeAd.getExpiration_time();
        }
    }

    @Override
    protected void doShowAdvert(Context context, BaseAdView adView, S2sAd adModel) {
        // A null argument ends the call silently, with neither success nor failure reported.
        if (null == context || null == adView || null == adModel) {
            return;
        }
        mAdData.setAdId(adModel.getAd_id());
        mAdData.setSubPlatform(adModel.getPlatform());
        mAdData.setAdType(adModel.getAd_type());

        NativeAdView nativeAdView = null;
        MultiNativeAdView multiNativeAdView = null;
        // Exactly one of the two locals is set. Any view that is not a NativeAdView is treated as
        // multi-native, so cover, background and bottom images exist only on the single-ad view.
        if (adView instanceof NativeAdView) {
            nativeAdView = (NativeAdView) adView;
        } else {
            multiNativeAdView = (MultiNativeAdView) adView;
        }

        // The show is recorded before the ad type is checked, so it is recorded even when the type
        // check below fails.
        S2sAdController.recordAdShowed(mAdSlotId, adModel);
        // The new content view is inflated and attached before the old one is removed. The getters
        // below read their views from this fresh content.
        adView.inflateContentView();
        adView.addContentView();
        adView.removeOldAdContentView();

        List<View> clickableViewList = new ArrayList<>();
        TextView tvTitle = null;
        TextView tvContent = null;
        TextView tvButton = null;
        ImageView ivIcon = null;
        ImageView ivCover = null;
        // Native, banner and video ads share the text-and-icon layout. Each present view is
        // filled, made visible and collected, so that one click listener can be attached to all of
        // them later.
        if ("native".equals(adModel.getAd_type()) || "banner".equals(adModel.getAd_type()) || "video".equals(adModel.getAd_type())) {
            adView.setVisibility(View.VISIBLE);
            tvTitle = adView.getTvTitle();
            tvContent = adView.getTvContent();
            tvButton = adView.getTvButton();
            ivIcon = adView.getIvIcon();
            if (null != nativeAdView) {
                ivCover = nativeAdView.getIvCover();
            }
            // The neighbouring previews are filled only for a multi-native view with both previous
            // and next ad data present; otherwise they keep their old text.
            if (null != multiNativeAdView && null != mPreviousAdData && null != mNextAdData) {
                TextView previousTvTitle = multiNativeAdView.getPreviousTvTitle();
                TextView previousTvContent = multiNativeAdView.getPreviousTvContent();
                TextView nextTvTitle = multiNativeAdView.getTvNextTitle();
                TextView nextTvContent = multiNativeAdView.getTvNextContent();
                previousTvTitle.setText(mPreviousAdData.getTitle());
                previousTvContent.setText(mPreviousAdData.getContent());
                nextTvTitle.setText(mNextAdData.getTitle());
                nextTvContent.setText(mNextAdData.getContent());
            }
            if (null != tvTitle) {
                tvTitle.setText(adModel.getTitle());
                clickableViewList.add(tvTitle);
                tvTitle.setVisibility(View.VISIBLE);
            }
            if (null != tvButton) {
                tvButton.setText(adModel.getCall_title());
                clickableViewList.add(tvButton);
                tvButton.setVisibility(View.VISIBLE);
            }
            if (null != tvContent) {
                tvContent.setText(adModel.getBody());
                clickableViewList.add(tvContent);
                tvContent.setVisibility(View.VISIBLE);
            }
            if (null != ivIcon) {
                // Glide gets the current activity when it is set and still returns one, and
                // otherwise falls back to the passed context.
                GlideUtil.show(null == mCurrentActivity || null == mCurrentActivity.get() ? context : mCurrentActivity.get(), adModel.getLogo_url(), ivIcon, null);
                clickableViewList.add(ivIcon);
                ivIcon.setVisibility(View.VISIBLE);
            }
        } else if ("brand".equals(adModel.getAd_type()) && null != nativeAdView) {
            adView.setVisibility(View.VISIBLE);
            ivCover = nativeAdView.getIvCover();
            ImageView ivBackground = nativeAdView.getIvBackground();
            if (null != ivBackground) {
                ivCover = ivBackground;
            }
        } else {
            // Any other type, or a brand ad in a multi-native view, fails and returns before any
            // click listener is registered.
            onAdShowFailed(ErrorCode.SHOW_FAILED_DATA_ERROR, "s2s广告类型不匹配");
            return;
        }
        ImageView ivBottom = null;
        if (null != nativeAdView) {
            ivBottom = nativeAdView.getIvBottom();
        }
        if (null != ivBottom) {
            ivBottom.setVisibility(View.VISIBLE);
        }
        ImageView ivAdChoices = adView.getIvAdChoices();
        if (null != ivAdChoices) {
            ivAdChoices.setVisibility(View.VISIBLE);
        }

        // With an image view, success and impression tracking wait for Glide to deliver the image.
        // A banner without one succeeds at once. Otherwise the show fails, but clicks are still
        // registered on the collected text views.
        if (null != ivCover) {
            adView.setVisibility(View.VISIBLE);
            GlideUtil.show(null == mCurrentActivity || null == mCurrentActivity.get() ? context : mCurrentActivity.get(), adModel.getImage_url(), ivCover, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    TestLog.logGlide("S2sAdManager", "doShowAdvert()->onLoadFailed(): e = " + e);
                    onAdShowFailed(ErrorCode.SHOW_FAILED_IMAGE_LOAD_FAILED, "图片加载失败");
                    // Returning false lets Glide go on with its own failure handling for the
                    // target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    TestLog.logGlide("S2sAdManager", "doShowAdvert()->onResourceReady():drawable = " + drawable);
                    onAdShowSuccess(adModel, adView);
                    accessTrackerUrls(adModel.getImpression_urls());
                    // A video starts only after its cover image has loaded, and the disk cache
                    // listener is attached to the view before playback.
                    if ("video".equals(adModel.getAd_type())) {
                        NativeAdView nativeAdView = ((NativeAdView) adView);
                        DiskCacheUtil.setUrlCacheListener(nativeAdView);
                        nativeAdView.startPlayVideo(adModel.getVideo_url());
                    }
                    return false;
                }
            });
            clickableViewList.add(ivCover);
            ivCover.setVisibility(View.VISIBLE);
        } else if ("banner".equals(adModel.getAd_type())) {
            adView.setVisibility(View.VISIBLE);
            onAdShowSuccess(adModel, adView);
            accessTrackerUrls(adModel.getImpression_urls());
        } else {
            onAdShowFailed(1006, "图片控件不存在");
        }

        // All collected views share this listener: it sends the click trackers, reports the click,
        // then opens the call URL. FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity
        // context. A failure, such as no activity handling the URL, is printed and swallowed.
        registerViewForClick(clickableViewList, v -> {
            accessTrackerUrls(adModel.getClick_urls());
            onAdClick();
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(adModel.getCall_url()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        });
    }

    @Override
    protected void doShowInterstitialAdvert() {
        onAdShowFailed(ErrorCode.SHOW_FAILED_NOT_SUPPORT, "未支持插屏广告");
    }

    private void registerViewForClick(List<View> clickableViewList, View.OnClickListener onClickListener) {
        // A null or empty list, or a null listener, leaves every view untouched.
        if (null != clickableViewList && !clickableViewList.isEmpty() && null != onClickListener) {
            for (View view : clickableViewList) {
                view.setOnClickListener(onClickListener);
            }
        }
    }

    // Fires the tracking requests asynchronously; their results are ignored.
    private void accessTrackerUrls(ArrayList<String> urls) {
        if (null == urls || urls.isEmpty()) {
            return;
        }
        // A new client is built on each call and shared by that call's requests.
        OkHttpClient okHttpClient = new OkHttpClient();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                Request request = new Request.Builder().url(url).build();
                okHttpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The body is closed to release the connection.
                        response.close();
                    }
                });
            }
        }
    }

    /**
     * Nothing to release, because no interstitial is ever loaded.
     */
    @Override
    public void destroyInterstitialAd() {

    }
}
