/*
 * Routes all the web view's logging through print, which writes to logcat only while
 * CommonWebView.isWriteLog is on. The short names debug, info, warn and error forward to the log
 * methods. The other static helpers read the locale, build the user-agent suffix, decode values
 * from pages, and check or act on links and files, with no state shared between them.
 */
package com.renvozo.webview.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.renvozo.library.util.app.AppUtils;
import com.renvozo.webview.core.CommonWebView;

import java.io.File;
import java.util.Locale;

/**
 * The web view's log (written when CommonWebView.setWriteLog is on) and its small helpers for
 * links, files, the language and the values a page hands back.
 */
public class LogUtils {
    private static final String TAG = "CommonWebView";

    private static void print(int level, String tag, String msg) {
        if (CommonWebView.isWriteLog()) {
            // String.valueOf turns a null message into the text null before it reaches logcat.
            Log.println(level, tag, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    /**
     * Uses the fixed CommonWebView tag.
     */
    public static void logDebug(String msg) {
        print(Log.DEBUG, TAG, msg);
    }

    public static void logDebug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void logError(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static boolean isDebug() {
        // Tied to the developer flag, not to whether logging is on.
        return CommonWebView.getIsForDeveloper();
    }

    /**
     * The ISO 639-1 code of the device language.
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getUserAgentSuffix(Context context, String language) {
        // With package p, version v, language en and soft id s, the result is p/v lang/en
        // softid/s.
        return context.getPackageName() + "/" + AppUtils.getVersionName() + " lang/" + language
                + " softid/" + CommonWebView.getSoftId();
    }

    /**
     * Percent-decodes a value a page handed over.
     */
    public static String decode(String value) {
        return value == null ? null : Uri.decode(value);
    }

    /**
     * Turns the \\uXXXX escapes of a value from evaluateJavascript back into characters.
     */
    public static String decodeJsValue(String value) {
        // Values with no backslash followed by u are returned as they are, null included.
        if (value == null || !value.contains("\\u")) {
            return value;
        }
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // An escape needs six characters from i: the backslash, u and four hex digits. For
            // example, backslash u 0041 becomes A, and i then skips past the escape.
            if (c == '\\' && i + 5 < value.length() && value.charAt(i + 1) == 'u') {
                try {
                    out.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
                    i += 5;
                    continue;
                } catch (NumberFormatException e) {
                    // not an escape: kept as is
                }
            }
            // Everything else is copied unchanged, including a backslash-u too near the end to
            // hold four digits.
            out.append(c);
        }
        return out.toString();
    }

    public static boolean isApkFile(String url) {
        return url != null && Uri.parse(url).getPath() != null && Uri.parse(url).getPath().toLowerCase(Locale.US).endsWith(".apk");
    }

    /**
     * A link to an app package to install.
     */
    public static boolean isAppUrl(String url) {
        // Uses the same test as isApkFile.
        return isApkFile(url);
    }

    public static void openAppMarket(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // NEW_TASK lets a non-Activity context, such as the application, start the store.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            logWarn(TAG, "no app store for " + packageName);
        }
    }

    public static boolean deleteFile(String path) {
        // False for null, or when the file is missing or cannot be deleted.
        return path != null && new File(path).delete();
    }
}
