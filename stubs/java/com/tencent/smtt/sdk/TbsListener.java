// Stand-in for the Tencent X5 TbsListener (core download and install progress; never called, as no core is fetched).
package com.tencent.smtt.sdk;

public interface TbsListener {
    void onDownloadFinish(int code);

    void onInstallFinish(int code);

    void onDownloadProgress(int percent);
}
