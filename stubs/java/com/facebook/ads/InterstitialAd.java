// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): InterstitialAd. It never loads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends BaseAd {
    private InterstitialAdListener mAdListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        answerNoFill(mAdListener);
    }

    /** Nothing is loaded, so nothing shows. */
    public boolean show() {
        return false;
    }
}
