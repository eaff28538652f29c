// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeAppInstallAd; its members are those of e.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends e {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
