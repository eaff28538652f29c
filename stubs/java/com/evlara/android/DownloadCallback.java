// Stand-in for the Evlara store-ad SDK (not served): DownloadCallback, told when opening an ad starts and ends.
package com.evlara.android;

public interface DownloadCallback {
    void onStart();

    void onFinish();
}
