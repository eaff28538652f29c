package com.renvozo.flycamera;

import android.os.Build;

/** Device facts for recording and preview orientation. */
public class OrientationUtils {
    /** Surface-input H.264 encoding with MediaMuxer needs API 18. */
    public static boolean isHardwareEncodeSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /** The view's hint (setHint) says the sensor is mounted upside down: frames turn 180 degrees. */
    public static boolean needsCorrection(boolean hint) {
        return hint;
    }
}
