// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): RewardedVideoAd. It never loads.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends BaseAd {
    private RewardedVideoAdListener mAdListener;

    public RewardedVideoAd(Context context, String placementId) {
    }

    public void setAdListener(RewardedVideoAdListener adListener) {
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
