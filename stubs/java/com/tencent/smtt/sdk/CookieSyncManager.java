// Stand-in for the Tencent X5 CookieSyncManager: passes each call to the system android.webkit.CookieSyncManager.
package com.tencent.smtt.sdk;

import android.content.Context;

public class CookieSyncManager {
    private final android.webkit.CookieSyncManager sync;

    private CookieSyncManager(android.webkit.CookieSyncManager sync) {
        this.sync = sync;
    }

    public static CookieSyncManager createInstance(Context context) {
        return new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
    }

    public void sync() {
        sync.sync();
    }

    public void stopSync() {
        sync.stopSync();
    }

    public void startSync() {
        sync.startSync();
    }
}
