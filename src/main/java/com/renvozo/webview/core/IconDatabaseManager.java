/*
 * Wraps the SDK's WebIconDatabase in one lazily created shared instance, and each method forwards
 * to the matching database call. Both icon requests turn the database's listener into an
 * IconCallback, and a null callback makes the received icon get dropped. openDatabase sets the
 * storage path, and retainIcon and releaseIcon forward the per-URL calls in pairs.
 */
package com.renvozo.webview.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;

import com.tencent.smtt.sdk.WebIconDatabase;

public class IconDatabaseManager {

    public interface IconCallback {
        public void onIconReceived(String url, Bitmap bitmap);
    }

    private static IconDatabaseManager manager;

    private WebIconDatabase iconDatabase;

    private IconDatabaseManager() {
        iconDatabase = WebIconDatabase.getInstance();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized IconDatabaseManager getInstance() {
        if (manager == null) {
            manager = new IconDatabaseManager();
        }
        return manager;
    }

    /**
     * The where clause and resolver are passed through unchanged, so callback fires once per icon
     * the database reports for matching pages.
     */
    public void bulkRequestIcons(ContentResolver cr, String where, final IconCallback callback) {
        iconDatabase.bulkRequestIconForPageUrl(cr, where, new WebIconDatabase.IconListener() {
            @Override
            public void onReceivedIcon(String url, Bitmap icon) {
                if (callback != null) {
                    callback.onIconReceived(url, icon);
                }
            }
        });
    }

    public void openDatabase(String path) {
        iconDatabase.open(path);
    }

    public void requestIcon(String url, final IconCallback callback) {
        iconDatabase.requestIconForPageUrl(url, new WebIconDatabase.IconListener() {
            @Override
            public void onReceivedIcon(String url, Bitmap icon) {
                if (callback != null) {
                    callback.onIconReceived(url, icon);
                }
            }
        });
    }

    public void closeDatabase() {
        this.iconDatabase.close();
    }

    public void retainIcon(String url) {
        iconDatabase.retainIconForPageUrl(url);
    }

    public void removeAllIcons() {
        iconDatabase.removeAllIcons();
    }

    public void releaseIcon(String url) {
        iconDatabase.releaseIconForPageUrl(url);
    }

}
