package com.renvozo.http.client.util.log;

import android.util.Log;

/**
 * Log output of the download callbacks.
 */
public final class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
