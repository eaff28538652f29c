/*
 * Loads one Facebook native ad for a position and turns the SDK's listener events into AdPlatform
 * callbacks, storing the loaded Ad as the position's ad object.
 */
package com.renvozo.beautyplusme.advert;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAd;
import com.renvozo.beautyplusme.advert.AdCallbacks.AdEventListener;
import com.renvozo.beautyplusme.advert.config.AdvertConfig;
import com.renvozo.beautyplusme.advert.config.AdvertConstants;

import java.util.EnumSet;
import java.util.List;

public class FacebookAdPlatform extends AdPlatform<Ad> {
    private List<String> testDeviceIds;

    public FacebookAdPlatform(AdEventListener listener, AdvertConfig config) {
        super(listener, config);
    }

    @Override
    protected void doLoad(final Activity activity, final int position) {
        NativeAd nativeAd = new NativeAd(activity, getPlacementId(AdvertConstants.PLATFORM_FACEBOOK, position));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Each SDK error becomes a failure for this position, which lets AdvertManager
                // move on to the next network.
                onAdFailed(activity, AdvertConstants.PLATFORM_FACEBOOK, position, adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                notifyAdLoaded(activity, AdvertConstants.PLATFORM_FACEBOOK, position, ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                notifyAdClicked(AdvertConstants.PLATFORM_FACEBOOK,position);
            }

            // Impressions are not passed on to the listener.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Test devices set through setTestDevices are registered right before each load, so a list
        // set after a load takes effect on the next one.
        if (testDeviceIds != null) {
            AdSettings.addTestDevices(testDeviceIds);
        }
        // When the config asks for caching, only the icon is prefetched; otherwise all media are.
        nativeAd.loadAd(
                config.shouldCache(position) ? EnumSet.of(NativeAd.MediaCacheFlag.ICON)
                        : NativeAd.MediaCacheFlag.ALL);
    }



    public void setTestDevices(List<String> deviceIds) {
        this.testDeviceIds = deviceIds;
    }
}
