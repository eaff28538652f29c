package com.renvozo.library.camera;

import android.content.Context;
import android.hardware.Camera;

/**
 * What cameras the device has.
 */
public class CameraSupport {

    /** True when one of the device's cameras faces the user. */
    public static boolean hasFrontCamera(Context context) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }
}
