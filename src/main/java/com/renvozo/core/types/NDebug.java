/*
 * Forwards each call to android.util.Log at the matching level, and the one-argument e logs under
 * TAG.
 */
package com.renvozo.core.types;

import android.util.Log;

/**
 * Log helper of the core library.
 */
public class NDebug {
    public static final String TAG = "MteCore";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
