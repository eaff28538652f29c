/*
 * Holds shared camera constants; TASK_TIMEOUT is the age in milliseconds after which StateCamera
 * drops a blocked queued task.
 */
package com.renvozo.library.camera.constants;

public class CameraConstants {

    public static final String TAG = "MTCameraSDK";
    public static final int NO_LIMIT = Integer.MAX_VALUE;
    public static final long CAMERA_TIMEOUT = 5000;
    public static final long TASK_TIMEOUT = 3000;
    public static final float DEFAULT_SCALE = 0.7f;

}
