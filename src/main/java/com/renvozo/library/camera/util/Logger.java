package com.renvozo.library.camera.util;

import android.util.Log;

/** Component log lines: debug and log only when CameraLogger is enabled, errors always. */
public class Logger {
    public static void debug(String tag, String message) {
        CameraLogger.log(tag, message);
    }

    public static void log(String tag, String message) {
        CameraLogger.log(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
