// Stand-in for the Evlara store-ad SDK (not served): StoreAdLoadListener.
package com.evlara.android;

public interface StoreAdLoadListener {
    void onLoadSuccess();

    void onLoadFailed(AdError adError);
}
