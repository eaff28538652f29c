// Stand-in for the Tencent X5 QbSdk: no X5 core can be had, so the environment always ends on the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

import com.tencent.smtt.utils.TbsLogClient;

public class QbSdk {
    private static boolean forcedSystem;
    private static TbsLogClient logClient;
    private static TbsListener listener;

    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Ready);
    }

    public static void forceSysWebView() {
        forcedSystem = true;
    }

    public static void unForceSysWebView() {
        forcedSystem = false;
    }

    public static void setTbsLogClient(TbsLogClient client) {
        logClient = client;
    }

    public static void setTbsListener(TbsListener tbsListener) {
        listener = tbsListener;
    }

    /** No core is downloaded or installed: the callback hears that the X5 view is not ready. */
    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (logClient != null) {
            logClient.i("QbSdk", "no X5 core, system WebView in use (forced: " + forcedSystem + ")");
        }
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }

    public static boolean isTbsCoreInited() {
        return false;
    }

    public static int getTbsVersion(Context context) {
        return 0;
    }
}
