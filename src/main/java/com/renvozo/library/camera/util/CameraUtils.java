package com.renvozo.library.camera.util;

import java.util.List;

public class CameraUtils {
    public static <T> boolean isSupported(T value, List<T> supported) {
        return SupportUtils.isSupported(value, supported);
    }
}
