package com.renvozo.library.camera.util;

import android.util.Log;

/** Camera-thread log lines: debug only when CameraLogger is enabled, warnings and errors always. */
public class CameraLog {
    public static void debug(String tag, String message) {
        CameraLogger.log(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
