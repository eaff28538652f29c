// Stand-in for Google Mobile Ads (play-services-ads, not served): NativeMediationAdRequest, with the obfuscated names the code uses:
// i isAppInstallAdRequested, j isContentAdRequested.
package com.google.android.gms.ads.mediation;

public interface NativeMediationAdRequest {
    boolean i();

    boolean j();
}
