package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * App log helper.
 */
public class Debug {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void printStackTrace(Throwable e) {
        Log.w("Debug", e);
    }
}
