// Stand-in for Facebook Audience Network (audience-network-sdk 4.x, not served): what the formats share here: no ad is ever served, so
// every load answers "no fill" to the listener it was given, on the main thread, as the SDK does.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

abstract class BaseAd implements Ad {
    private boolean mDestroyed;

    void answerNoFill(AdListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!mDestroyed) {
                    listener.onError(this, AdError.NO_FILL);
                }
            });
        }
    }

    public boolean isAdLoaded() {
        return false;
    }

    @Override
    public void destroy() {
        mDestroyed = true;
    }
}
