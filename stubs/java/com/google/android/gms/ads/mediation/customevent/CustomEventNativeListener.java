// Stand-in for Google Mobile Ads (play-services-ads, not served): CustomEventNativeListener (b() is onAdOpened under its obfuscated name).
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.NativeAdMapper;

public interface CustomEventNativeListener {
    void onAdFailedToLoad(int errorCode);

    void b();

    void onAdLoaded(NativeAdMapper mapper);
}
