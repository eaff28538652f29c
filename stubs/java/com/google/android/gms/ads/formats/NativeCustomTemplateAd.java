// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeCustomTemplateAd, with the obfuscated member names the code uses:
// a getText, b getImage, c performClick, e recordImpression, f destroy.
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {
    CharSequence a(String assetName);

    NativeAd.Image b(String assetName);

    void c(String assetName);

    void e();

    void f();

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
