package com.renvozo.webcore;

public interface WebCoreCallback {

    /**
     * @param x5Ready true when the X5 view is ready, false when the system WebView is used
     */
    void onInitFinished(boolean x5Ready);

    void onProgress(boolean installed, int progress);
}
