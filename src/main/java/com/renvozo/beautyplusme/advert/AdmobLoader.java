/*
 * Requests one AdMob native ad for a position and passes the outcome to the AdPlatform callbacks
 * it inherits. doLoad builds a single AdLoader that accepts either an app-install ad or a content
 * ad. Whichever format arrives is wrapped in an AdmobNativeAd and reported as loaded. Load
 * failures go to the failure path and ad openings go to the click path. Each event is tagged with
 * "admob" and the position id captured by the anonymous listeners.
 */
package com.renvozo.beautyplusme.advert;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.beautyplusme.advert.config.AdvertConfig;
import com.renvozo.beautyplusme.advert.item.AdmobNativeAd;

public class AdmobLoader extends AdPlatform<AdmobNativeAd> {

    public AdmobLoader(AdCallbacks.AdEventListener listener, AdvertConfig config) {
        super(listener, config);
    }

    @Override
    protected void doLoad(final Activity activity, final int positionId) {
        // The AdMob unit id comes from getPlacementId using the "admob" key and this position, so
        // each position can point at its own unit.
        AdLoader.Builder builder = new AdLoader.Builder(activity,
                getPlacementId("admob", positionId)).forAppInstallAd(
                new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                        AdmobNativeAd ad = new AdmobNativeAd(appInstallAd);
                        AdmobLoader.this.notifyAdLoaded(activity, "admob", positionId, ad);
                    }
                }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {
                AdmobNativeAd ad = new AdmobNativeAd(contentAd);
                AdmobLoader.this.notifyAdLoaded(activity, "admob", positionId, ad);
            }
        }).withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // AdMob reports an int error code, so it is turned into a string to fit the String
                // error argument of the failure path.
                AdmobLoader.this.onAdFailed(activity, "admob", positionId, String.valueOf(errorCode));
            }

            @Override
            public void onAdOpened() {
                // Opening the ad is what this loader reports as a click for the position.
                AdmobLoader.this.notifyAdClicked("admob", positionId);
            }
        });
        NativeAdOptions adOptions = new NativeAdOptions.Builder().build();
        // Default native options and an empty request are used. The load runs asynchronously, so
        // results arrive only through the listeners registered above.
        builder.withNativeAdOptions(adOptions).build().loadAd(new AdRequest.Builder().build());
    }

}
