/*
 * Sends tel:, mailto: and sms: links to whatever app handles ACTION_VIEW for them; other links
 * return false untouched.
 */
package com.renvozo.webview.mtscript;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvozo.webview.utils.LogUtils;

/**
 * Links the phone itself serves (tel:, mailto:, sms:) go to the system's apps.
 */
public class MTCommandSchemeHandler {
    private static final String TAG = "MTCommandSchemeHandler";

    public static boolean handleScheme(Context context, String url) {
        // Prefixes are matched case-sensitively, so TEL: is not taken.
        if (url == null || !(url.startsWith("tel:") || url.startsWith("mailto:") || url.startsWith("sms:"))) {
            return false;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            LogUtils.logWarn(TAG, "no app for " + url);
            return false;
        }
    }

    public static void reportUnknownScheme(Context context, String url) {
        // Only logs; the link is not opened.
        LogUtils.logWarn(TAG, "unknown scheme, not loaded: " + url);
    }
}
