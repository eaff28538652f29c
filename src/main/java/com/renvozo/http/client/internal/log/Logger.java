/*
 * Static wrappers over the Android log; printError writes a throwable's whole stack trace as one
 * error line under tag HttpClient.
 */
package com.renvozo.http.client.internal.log;

import android.util.Log;

/**
 * Log output of the HTTP client.
 */
public final class Logger {

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printError(Throwable e) {
        Log.e("HttpClient", Log.getStackTraceString(e));
    }
}
