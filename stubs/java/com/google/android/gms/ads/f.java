// Stand-in for Google Mobile Ads (play-services-ads, not served): InterstitialAd under the obfuscated name the code uses (f). It never
// loads: a load answers "no fill" to its AdListener.
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    private AdListener mAdListener;

    public f(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(AdListener adListener) {
        mAdListener = adListener;
    }

    public void a(c adRequest) {
        AdLoader.answerNoFill(mAdListener);
    }

    /** isLoaded */
    public boolean c() {
        return false;
    }

    /** show; nothing is loaded, so nothing shows. */
    public void f() {
    }
}
