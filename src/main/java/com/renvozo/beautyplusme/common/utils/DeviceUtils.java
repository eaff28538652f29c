package com.renvozo.beautyplusme.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class DeviceUtils {

    /** True on a large or extra-large screen, such as a tablet's. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
