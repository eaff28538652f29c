// Stand-in for Google Mobile Ads (play-services-ads, not served): CustomEventNativeListener.
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.NativeAdMapper;

public interface CustomEventNativeListener {
    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdLoaded(NativeAdMapper mapper);
}
