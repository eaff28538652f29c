// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeMediationAdRequest.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest {
    boolean isAppInstallAdRequested();

    boolean isContentAdRequested();
}
