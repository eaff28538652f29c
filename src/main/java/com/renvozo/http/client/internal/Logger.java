package com.renvozo.http.client.internal;

import android.util.Log;

/**
 * Log output of the interceptors; each line starts with prefix(), the calling thread.
 */
public final class Logger {

    public static final Logger LOG = new Logger();

    public static String prefix() {
        return "[" + Thread.currentThread().getName() + "] ";
    }

    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
