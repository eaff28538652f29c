/*
 * Routes a loaded ad object to the matching bind method on a BaseAdView. A Facebook NativeAd goes
 * to bindNativeAd and an AdmobNativeAd goes to bindAdData. Any other type, including null, fails
 * both instanceof tests and is ignored without error.
 */
package com.renvozo.beautyplusme.advert.render;

import android.content.Context;

import com.facebook.ads.NativeAd;
import com.renvozo.beautyplusme.advert.BaseAdView;
import com.renvozo.beautyplusme.advert.item.AdmobNativeAd;

public class AdViewBinder {
    public static void bindAdView(Context context, BaseAdView adView, int adPosition, Object adObject) {
        if (adObject instanceof NativeAd) {
            adView.bindNativeAd(context, (NativeAd) adObject);
        } else if (adObject instanceof AdmobNativeAd) {
            adView.bindAdData(context, (AdmobNativeAd) adObject);
        }
    }

}
