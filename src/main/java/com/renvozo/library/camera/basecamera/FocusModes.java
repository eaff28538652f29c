/*
 * Translates focus modes between MTCamera.FocusMode, the focus-mode strings of the legacy
 * Camera.Parameters API, and camera2 CONTROL_AF_MODE integers. A static initializer fills four
 * tables once; the two camera2 tables are filled only on Lollipop or later, so valueOf and
 * modeFromValue return null on earlier releases. The string tables hold seven modes and the
 * camera2 tables six, and the two sets differ. OFF exists only on the camera2 side, while FIXED
 * and INFINITY exist only on the string side, so converting one of those modes across APIs yields
 * null.
 */
package com.renvozo.library.camera.basecamera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.os.Build;
import android.util.SparseArray;

import com.renvozo.library.camera.MTCamera;

import java.util.HashMap;
import java.util.Map;

public class FocusModes {

    private static final Map<MTCamera.FocusMode, String> stringByMode =
            new HashMap<>();
    private static final Map<String, MTCamera.FocusMode> modeByString =
            new HashMap<>();
    private static final Map<MTCamera.FocusMode, Integer> valueByMode =
            new HashMap<>();
    private static final SparseArray<MTCamera.FocusMode> modeByValue = new SparseArray<>();

    static {
        // nameOf returns the legacy Camera.Parameters constant, which modeFromName maps back to
        // the same enum value, so the two lookups are inverses for these seven modes.
        stringByMode.put(MTCamera.FocusMode.AUTO, Camera.Parameters.FOCUS_MODE_AUTO);
        stringByMode.put(MTCamera.FocusMode.EDOF, Camera.Parameters.FOCUS_MODE_EDOF);
        stringByMode.put(MTCamera.FocusMode.FIXED, Camera.Parameters.FOCUS_MODE_FIXED);
        stringByMode.put(MTCamera.FocusMode.INFINITY, Camera.Parameters.FOCUS_MODE_INFINITY);
        stringByMode.put(MTCamera.FocusMode.MACRO, Camera.Parameters.FOCUS_MODE_MACRO);
        stringByMode.put(MTCamera.FocusMode.CONTINUOUS_PICTURE, Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        stringByMode.put(MTCamera.FocusMode.CONTINUOUS_VIDEO, Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        modeByString.put("auto", MTCamera.FocusMode.AUTO);
        modeByString.put("edof", MTCamera.FocusMode.EDOF);
        modeByString.put("fixed", MTCamera.FocusMode.FIXED);
        modeByString.put("infinity", MTCamera.FocusMode.INFINITY);
        modeByString.put("macro", MTCamera.FocusMode.MACRO);
        modeByString.put("continuous-picture", MTCamera.FocusMode.CONTINUOUS_PICTURE);
        modeByString.put("continuous-video", MTCamera.FocusMode.CONTINUOUS_VIDEO);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            valueByMode.put(MTCamera.FocusMode.AUTO, CaptureRequest.CONTROL_AF_MODE_AUTO);
            valueByMode.put(MTCamera.FocusMode.CONTINUOUS_PICTURE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            valueByMode.put(MTCamera.FocusMode.CONTINUOUS_VIDEO, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
            valueByMode.put(MTCamera.FocusMode.OFF, CaptureRequest.CONTROL_AF_MODE_OFF);
            valueByMode.put(MTCamera.FocusMode.MACRO, CaptureRequest.CONTROL_AF_MODE_MACRO);
            valueByMode.put(MTCamera.FocusMode.EDOF, CaptureRequest.CONTROL_AF_MODE_EDOF);

            modeByValue.put(CaptureRequest.CONTROL_AF_MODE_AUTO, MTCamera.FocusMode.AUTO);
            modeByValue.put(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, MTCamera.FocusMode.CONTINUOUS_PICTURE);
            modeByValue.put(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, MTCamera.FocusMode.CONTINUOUS_VIDEO);
            modeByValue.put(CaptureRequest.CONTROL_AF_MODE_OFF, MTCamera.FocusMode.OFF);
            modeByValue.put(CaptureRequest.CONTROL_AF_MODE_MACRO, MTCamera.FocusMode.MACRO);
            modeByValue.put(CaptureRequest.CONTROL_AF_MODE_EDOF, MTCamera.FocusMode.EDOF);
        }
    }

    @TargetApi(Integer.MAX_VALUE)
    public static MTCamera.FocusMode modeFromValue(Integer value) {
        // The Integer is unboxed for the SparseArray lookup, so a null argument throws; any AF
        // mode value not listed above returns null.
        return modeByValue.get(value);
    }

    public static MTCamera.FocusMode modeFromName(String name) {
        return modeByString.get(name);
    }

    public static String nameOf(MTCamera.FocusMode mode) {
        return stringByMode.get(mode);
    }

    @TargetApi(Integer.MAX_VALUE)
    public static Integer valueOf(MTCamera.FocusMode mode) {
        return valueByMode.get(mode);
    }
}
