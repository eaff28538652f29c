package com.renvozo.library.util.Debug;

import android.util.Log;

/**
 * Debug logging.
 */
public class Debug {

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }
}
