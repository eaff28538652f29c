/*
 * Implements a mediation custom event that loads one native ad, in either the app install or the
 * content format, using the server parameter as the ad unit. requestNativeAd stores the mediation
 * listener in mNativeListener, and the load callbacks later read that field. Each loaded-ad
 * listener wraps the ad in a matching mapper, whose mapNativeAd copies the required assets and
 * reports through NativeAdMapperListener. On success the mapper is handed to onAdLoaded, and
 * missing assets give a no-fill failure. A request that does not ask for both formats is refused
 * at once.
 */
package com.renvozo.hwbusinesskit.admob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.gms.ads.mediation.NativeAppInstallAdMapper;
import com.google.android.gms.ads.mediation.NativeContentAdMapper;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventNative;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;

/**
 * Custom event adapter that loads native app install and content ads from Adx
 * and maps them for mediation.
 */
public class AdxMediationAdapter implements CustomEventNative {

  private static final String TAG = "AdxMediationAdapter";

  /**
   * Set at the start of every requestNativeAd call and read by the anonymous AdListener and by
   * both loaded-ad listeners, so a second request redirects callbacks that arrive from an earlier
   * load.
   */
  private CustomEventNativeListener mNativeListener;

  @Override
  public void requestNativeAd(Context context, CustomEventNativeListener listener,
                              String serverParameter, NativeMediationAdRequest mediationAdRequest,
                              Bundle customEventExtras) {
    mNativeListener = listener;
    // Invalid input fails synchronously with ERROR_CODE_INVALID_REQUEST. The log names the context
    // when it is null, and otherwise the server parameter.
    if (context == null || TextUtils.isEmpty(serverParameter)) {
      Log.w(TAG, "Failed to request native ad, " + (context == null ? "context" : "serverParameters")
        + " is null");
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    // The loader below registers listeners for both formats, so it only starts when the request
    // accepts either format. A request for just one format goes to the else branch and fails as
    // invalid.
    if (mediationAdRequest.isAppInstallAdRequested() && mediationAdRequest.isContentAdRequested()) {
      AdLoader.Builder builder = new AdLoader.Builder(context, serverParameter);

      // Load failures pass their error code straight to the mediation listener, and ad opens are
      // forwarded too; no other AdListener event is. A fresh empty AdRequest is built here, so
      // nothing from mediationAdRequest beyond the two format flags is used.
      builder.forAppInstallAd(new MyOnAppInstallAdLoadedListener()).forContentAd(new MyOnContentAdLoadedListener())
          .withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
              mNativeListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdOpened() {
              mNativeListener.onAdOpened();
            }
          }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());
    } else {
      Log.w(TAG, "Failed to request native ad. Both app install and content ad should be requested");
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
    }
  }

  @Override
  public void onPause() {

  }

  @Override
  public void onResume() {

  }

  @Override
  public void onDestroy() {

  }

  /**
   * Adapts a loaded app install ad to the mediation mapper: mapNativeAd fills in the mapper's
   * assets, and trackView binds the original ad to the rendered view.
   */
  private class AdxAppInstallMapper extends NativeAppInstallAdMapper {
    private NativeAppInstallAd mNativeAppInstallAd;

    public AdxAppInstallMapper(NativeAppInstallAd nativeAd) {
      this.mNativeAppInstallAd = nativeAd;
    }

    /**
     * Returns true if the ad has all of the fields required for a native app install format ad.
     */
    private boolean containsRequiredFieldsForNativeAppInstallAd(NativeAppInstallAd nativeAd) {
      // Only these three text assets are checked; the images, icon and star rating are copied
      // without any check.
      return nativeAd.getHeadline() != null
          && nativeAd.getBody() != null
          && nativeAd.getCallToAction() != null;
    }

    /**
     * Reports exactly one of onMappingSuccess or onMappingFailed. The toString calls below depend
     * on the null check having passed.
     */
    public void mapNativeAd(final NativeAdMapperListener nativeAdMapperListener) {
      if (!containsRequiredFieldsForNativeAppInstallAd(mNativeAppInstallAd)) {
        Log.w(TAG, "Ad from Adx doesn't have all assets required for the app install format.");
        nativeAdMapperListener.onMappingFailed();
        return;
      }
      setHeadline(mNativeAppInstallAd.getHeadline().toString());
      setImages(mNativeAppInstallAd.getImages());
      setBody(mNativeAppInstallAd.getBody().toString());
      setIcon(mNativeAppInstallAd.getIcon());
      setCallToAction(mNativeAppInstallAd.getCallToAction().toString());
      setStarRating(mNativeAppInstallAd.getStarRating());

      Bundle bundle = new Bundle();
      // Tags the mapped ad with mediation_platform set to adx, so whoever reads the extras can see
      // which platform it came from.
      bundle.putCharSequence("mediation_platform", "adx");
      setExtras(bundle);

      nativeAdMapperListener.onMappingSuccess();
    }

    @Override
    public void trackView(View view) {
      // Both overrides leave impression recording and click handling to the original ad, which is
      // bound to the view next. A view of any other type is left unbound.
      setOverrideImpressionRecording(true);
      setOverrideClickHandling(true);

      if (view instanceof NativeAppInstallAdView) {
        NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) view;
        nativeAppInstallAdView.setNativeAd(mNativeAppInstallAd);
      }
    }
  }

  /**
   * Follows the same pattern as the app install mapper, but maps a logo instead of an icon and
   * sets no star rating.
   */
  private class AdxContentMapper extends NativeContentAdMapper {
    private NativeContentAd mNativeContentAd;

    public AdxContentMapper(NativeContentAd nativeAd) {
      this.mNativeContentAd = nativeAd;
    }

    /**
     * Returns true if the ad has all of the fields required for a native content format ad.
     */
    private boolean containsRequiredFieldsForNativeContentAd(NativeContentAd nativeAd) {
      return nativeAd.getHeadline() != null
          && nativeAd.getBody() != null
          && nativeAd.getCallToAction() != null;
    }

    public void mapNativeAd(final NativeAdMapperListener nativeAdMapperListener) {
      if (!containsRequiredFieldsForNativeContentAd(mNativeContentAd)) {
        Log.w(TAG, "Ad from Adx doesn't have all assets required for the app install format.");
        nativeAdMapperListener.onMappingFailed();
        return;
      }
      setHeadline(mNativeContentAd.getHeadline().toString());
      setImages(mNativeContentAd.getImages());
      setBody(mNativeContentAd.getBody().toString());
      setLogo(mNativeContentAd.getLogo());
      setCallToAction(mNativeContentAd.getCallToAction().toString());

      Bundle bundle = new Bundle();
      bundle.putCharSequence("mediation_platform", "adx");
      setExtras(bundle);

      nativeAdMapperListener.onMappingSuccess();
    }

    @Override
    public void trackView(View view) {
      setOverrideImpressionRecording(true);
      setOverrideClickHandling(true);

      if (view instanceof NativeContentAdView) {
        NativeContentAdView nativeAppInstallAdView = (NativeContentAdView) view;
        nativeAppInstallAdView.setNativeAd(mNativeContentAd);
      }
    }
  }

  /**
   * Lets mapNativeAd report its result back to the loaded-ad listener that created the mapper.
   */
  private interface NativeAdMapperListener {
    void onMappingSuccess();

    void onMappingFailed();
  }

  /**
   * The OnAppInstallAdLoadedListener implementation.
   */
  private class MyOnAppInstallAdLoadedListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener {
    @Override
    public void onAppInstallAdLoaded(final NativeAppInstallAd ad) {
      // A null ad is reported as an internal error rather than as no fill.
      if (ad == null) {
        Log.w(TAG, "Ad loaded is not a native ad.");
        mNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        return;
      }
      // Call the listener on the success path.
      final AdxAppInstallMapper adxAppInstallMapper = new AdxAppInstallMapper(ad);
      // Mapping runs synchronously. On success the mapper itself is the ad given to the mediation
      // listener; a missing headline, body or call to action yields ERROR_CODE_NO_FILL.
      adxAppInstallMapper.mapNativeAd(new NativeAdMapperListener() {
        @Override
        public void onMappingSuccess() {
          mNativeListener.onAdLoaded(adxAppInstallMapper);
        }

        @Override
        public void onMappingFailed() {
          mNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
      });
    }
  }

  private class MyOnContentAdLoadedListener implements NativeContentAd.OnContentAdLoadedListener {
    @Override
    public void onContentAdLoaded(final NativeContentAd ad) {
      if (ad == null) {
        Log.w(TAG, "Ad loaded is not a native ad.");
        mNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        return;
      }

      // Call the listener on the success path.
      final AdxContentMapper adxAppInstallMapper = new AdxContentMapper(ad);
      // Mirrors the app install path, handing the content mapper to onAdLoaded.
      adxAppInstallMapper.mapNativeAd(new NativeAdMapperListener() {
        @Override
        public void onMappingSuccess() {
          mNativeListener.onAdLoaded(adxAppInstallMapper);
        }

        @Override
        public void onMappingFailed() {
          mNativeListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }
      });
    }
  }
}
