package com.renvozo.library.camera;

import android.content.Context;

/**
 * Camera choices the user makes in the settings, kept in the camera's own preferences file.
 */
public class CameraPreferences {
    private static final String PREFS_NAME = "CAMERA_PREFERENCES";
    private static final String KEY_FRONT_CAMERA_MIRROR = "FRONT_CAMERA_MIRROR";

    /** Whether front-camera photos are saved mirrored, as the preview shows them; on by default. */
    public static boolean isFrontCameraMirror(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FRONT_CAMERA_MIRROR, true);
    }

    public static void setFrontCameraMirror(Context context, boolean mirror) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FRONT_CAMERA_MIRROR, mirror).apply();
    }
}
