/*
 * Holds one CookieSyncManager created from the application context and forwards sync, startSync
 * and stopSync to it. createInstance must run before getInstance, which otherwise throws
 * IllegalStateException. Repeated createInstance calls return the first instance and ignore the
 * new context.
 */
package com.renvozo.webview.core;

import android.content.Context;

import com.tencent.smtt.sdk.CookieSyncManager;

public class WebCookieSyncManager {

    private static WebCookieSyncManager instance;

    private CookieSyncManager syncManager;

    private WebCookieSyncManager(Context context) {
        syncManager = CookieSyncManager.createInstance(context.getApplicationContext());
    }

    public synchronized static WebCookieSyncManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("CommonCookieSyncManager::createInstance() needs to be called " + "before CommonCookieSyncManager::getInstance()");
        }
        return instance;
    }

    public synchronized static WebCookieSyncManager createInstance(Context context) {
        if (null == instance) {
            instance = new WebCookieSyncManager(context.getApplicationContext());
        }

        return instance;
    }

    public void sync() {
        syncManager.sync();
    }

    public void stopSync() {
        syncManager.stopSync();
    }

    public void startSync() {
        syncManager.startSync();
    }
}
