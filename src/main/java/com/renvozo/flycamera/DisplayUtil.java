package com.renvozo.flycamera;

import android.os.Build;

/** Devices whose front camera delivers frames upside down (Build.MODEL, case ignored). */
public class DisplayUtil {
    private static final String[] FRONT_UPSIDE_DOWN_MODELS = {"Nexus 5X"};

    public static boolean needsRotation(boolean isFrontCamera) {
        if (isFrontCamera) {
            for (String model : FRONT_UPSIDE_DOWN_MODELS) {
                if (model.equalsIgnoreCase(Build.MODEL)) {
                    return true;
                }
            }
        }
        return false;
    }
}
