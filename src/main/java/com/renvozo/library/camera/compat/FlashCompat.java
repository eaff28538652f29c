/*
 * Decides from android.os.Build values whether flash use or a given flash mode should be allowed
 * on the running device. isFlashAllowed rejects devices whose board or manufacturer matches a
 * fixed name, and isFlashModeSupported rejects a mode when the device model appears in that mode's
 * list.
 */
package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

public class FlashCompat {

    private static final String[] autoModels = new String[] {
    };

    private static final String[] onModels = new String[] {
    };

    private static final String[] offModels = new String[] {
    };

    private static final String[] redEyeModels = new String[] {
    };

    private static final String[] torchModels = new String[] {
    };

    /**
     * Because isVendorDevice ignores its argument, the five calls give the same answer and the
     * result is false exactly when the board or manufacturer matches.
     */
    public static boolean isFlashAllowed() {
        return !isVendorDevice(MTCamera.FlashMode.AUTO) &&
               !isVendorDevice(MTCamera.FlashMode.ON)&&
               !isVendorDevice(MTCamera.FlashMode.OFF)&&
               !isVendorDevice(MTCamera.FlashMode.RED_EYE)&&
               !isVendorDevice(MTCamera.FlashMode.TORCH);
    }

    // The mode is not consulted; only the device board and manufacturer decide.
    public static boolean isVendorDevice(MTCamera.FlashMode mode) {
        return "ExampleVendor".equalsIgnoreCase(Build.BOARD) ||
               "ExampleVendor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Model names compare ignoring case; a model not in the mode's list, or a mode with no case,
     * gives true, and a null mode throws NullPointerException from the switch.
     */
    public static boolean isFlashModeSupported(MTCamera.FlashMode flashMode) {
        switch (flashMode) {
        case AUTO:
            for(String m: autoModels) {
                if (m.equalsIgnoreCase(Build.MODEL)) return false;
            }
            break;
        case ON:
            for(String m: onModels) {
                if (m.equalsIgnoreCase(Build.MODEL)) return false;
            }
            break;
        case OFF:
            for(String m: offModels) {
                if (m.equalsIgnoreCase(Build.MODEL)) return false;
            }
            break;
        case RED_EYE:
            for(String m: redEyeModels) {
                if (m.equalsIgnoreCase(Build.MODEL)) return false;
            }
            break;
        case TORCH:
            for(String m: torchModels) {
                if (m.equalsIgnoreCase(Build.MODEL)) return false;
            }
            break;
        default:
            break;
        }
        return true;
    }
}
