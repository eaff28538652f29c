package com.renvozo.library.camera.compat;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-model focus restrictions, one table per facing: a model (Build.MODEL, case ignored) listed
 * with a mode reports that mode unsupported. With empty tables every mode is supported.
 */
public class FocusCompat {
    private static final Map<String, MTCamera.FocusMode[]> frontModels = new HashMap<>();
    private static final Map<String, MTCamera.FocusMode[]> backModels = new HashMap<>();

    public static boolean isFrontFocusModeSupported(MTCamera.FocusMode mode) {
        return isSupported(frontModels, mode);
    }

    public static boolean isBackFocusModeSupported(MTCamera.FocusMode mode) {
        return isSupported(backModels, mode);
    }

    private static boolean isSupported(Map<String, MTCamera.FocusMode[]> table, MTCamera.FocusMode mode) {
        for (Map.Entry<String, MTCamera.FocusMode[]> entry : table.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(Build.MODEL)) {
                for (MTCamera.FocusMode m : entry.getValue()) {
                    if (m == mode) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
