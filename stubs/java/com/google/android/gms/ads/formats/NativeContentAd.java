// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeContentAd; its members are those of f.
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends f {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
