package com.renvozo.library.camera.util;

import android.util.Log;

/** The camera library's debug switch (MTCamera.Builder.setDebug) and its log line. */
public class CameraLogger {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        CameraLogger.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void log(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }
}
