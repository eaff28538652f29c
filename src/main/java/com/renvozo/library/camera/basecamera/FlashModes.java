/*
 * Translates flash modes between the MTCamera.FlashMode enum, the string names used by the legacy
 * camera parameters, and camera2 capture-request settings. A static initializer fills four lookup
 * tables once, when the class loads. The two camera2 tables are filled only on Lollipop or later,
 * so on older devices modeFromValue and paramsOf find nothing and return null. The string tables
 * cover ON, OFF, AUTO, RED_EYE and TORCH, but the camera2 tables have no entry for RED_EYE.
 * Callers pick the lookup that matches the camera API they drive.
 */
package com.renvozo.library.camera.basecamera;

import android.annotation.TargetApi;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.SparseArray;

import com.renvozo.library.camera.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class FlashModes {

    private static final Map<MTCamera.FlashMode, String> stringByMode =
            new HashMap<>();
    private static final Map<String, MTCamera.FlashMode> modeByString =
            new HashMap<>();
    /**
     * AUTO is set through the auto-exposure mode key, not the flash mode key, so a caller must
     * apply whatever key the entry carries rather than assume FLASH_MODE.
     */
    private static final Map<MTCamera.FlashMode, CaptureKeyValue<Integer>> paramsByMode =
            new HashMap<>();
    /**
     * Indexed by raw int values taken from both the flash-mode and the auto-exposure-mode
     * constants, held in one table.
     */
    private static final SparseArray<MTCamera.FlashMode> modeByValue = new SparseArray<>();

    static {
        stringByMode.put(MTCamera.FlashMode.ON, "on");
        stringByMode.put(MTCamera.FlashMode.OFF, "off");
        stringByMode.put(MTCamera.FlashMode.AUTO, "auto");
        stringByMode.put(MTCamera.FlashMode.RED_EYE, "red-eye");
        stringByMode.put(MTCamera.FlashMode.TORCH, "torch");

        modeByString.put("on", MTCamera.FlashMode.ON);
        modeByString.put("off", MTCamera.FlashMode.OFF);
        modeByString.put("auto", MTCamera.FlashMode.AUTO);
        modeByString.put("red-eye", MTCamera.FlashMode.RED_EYE);
        modeByString.put("torch", MTCamera.FlashMode.TORCH);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paramsByMode.put(MTCamera.FlashMode.ON, new CaptureKeyValue<>(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_SINGLE));
            paramsByMode.put(MTCamera.FlashMode.OFF, new CaptureKeyValue<>(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF));
            paramsByMode.put(MTCamera.FlashMode.TORCH, new CaptureKeyValue<>(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH));
            paramsByMode.put(MTCamera.FlashMode.AUTO, new CaptureKeyValue<>(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH));

            modeByValue.put(CaptureRequest.FLASH_MODE_SINGLE, MTCamera.FlashMode.ON);
            modeByValue.put(CaptureRequest.FLASH_MODE_OFF, MTCamera.FlashMode.OFF);
            modeByValue.put(CaptureRequest.FLASH_MODE_TORCH, MTCamera.FlashMode.TORCH);
            modeByValue.put(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, MTCamera.FlashMode.AUTO);
        }
    }

    @TargetApi(Integer.MAX_VALUE)
    public static MTCamera.FlashMode modeFromValue(Integer value) {
        // The Integer is unboxed to an int key, so a null argument throws instead of returning
        // null; a value with no entry returns null.
        return modeByValue.get(value);
    }

    public static MTCamera.FlashMode modeFromName(String name) {
        return modeByString.get(name);
    }

    public static String nameOf(MTCamera.FlashMode mode) {
        return stringByMode.get(mode);
    }

    @TargetApi(Integer.MAX_VALUE)
    public static CaptureKeyValue<Integer> paramsOf(MTCamera.FlashMode mode) {
        return paramsByMode.get(mode);
    }

    /** A camera2 capture-request key with the value to set for a flash mode. */
    public static class CaptureKeyValue<T> {
        public final CaptureRequest.Key<T> key;
        public final T value;

        public CaptureKeyValue(CaptureRequest.Key<T> key, T value) {
            this.key = key;
            this.value = value;
        }
    }
}
