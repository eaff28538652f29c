package com.renvozo.library.camera.util;

import java.util.List;

public class SupportUtils {
    /** True when the list holds the value; a null list supports nothing. */
    public static <T> boolean isSupported(T value, List<T> supported) {
        return value != null && supported != null && supported.contains(value);
    }
}
