// Stand-in for the Evlara store-ad SDK (not served): StoreDataPresenter. There is no store server: a request answers "no
// fill" to the callback it was given, on the main thread.
package com.evlara.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class StoreDataPresenter {
    private final StoreDataContract.StoreLoadCallback mCallback;

    public StoreDataPresenter(Context context, String placementId, StoreDataContract.StoreLoadCallback callback) {
        mCallback = callback;
    }

    public void requestAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            mCallback.onInitRequestStart();
            mCallback.onAdsFailed(AdError.NO_FILL);
            mCallback.onInitRequestFinished();
        });
    }
}
