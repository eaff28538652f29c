// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeCustomTemplateAd.
package com.google.android.gms.ads.formats;

/**
 * Stub loads drop both listeners; nothing ever calls them.
 */
public interface NativeCustomTemplateAd {
    CharSequence getText(String assetName);

    NativeAd.Image getImage(String assetName);

    void performClick(String assetName);

    void recordImpression();

    void destroy();

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
