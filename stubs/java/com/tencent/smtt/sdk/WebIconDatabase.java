// Stand-in for the Tencent X5 WebIconDatabase: passes each call to the system android.webkit.WebIconDatabase.
package com.tencent.smtt.sdk;

import android.content.ContentResolver;

public class WebIconDatabase {
    private static WebIconDatabase instance;
    private final android.webkit.WebIconDatabase icons = android.webkit.WebIconDatabase.getInstance();

    public interface IconListener extends android.webkit.WebIconDatabase.IconListener {
    }

    public static synchronized WebIconDatabase getInstance() {
        if (instance == null) {
            instance = new WebIconDatabase();
        }
        return instance;
    }

    public void open(String path) {
        icons.open(path);
    }

    public void close() {
        icons.close();
    }

    public void removeAllIcons() {
        icons.removeAllIcons();
    }

    public void requestIconForPageUrl(String url, IconListener listener) {
        icons.requestIconForPageUrl(url, listener);
    }

    public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
        icons.bulkRequestIconForPageUrl(cr, where, listener);
    }

    public void retainIconForPageUrl(String url) {
        icons.retainIconForPageUrl(url);
    }

    public void releaseIconForPageUrl(String url) {
        icons.releaseIconForPageUrl(url);
    }
}
