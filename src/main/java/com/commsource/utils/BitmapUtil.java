package com.commsource.utils;

import android.graphics.BitmapFactory;

/**
 * Image file helpers.
 */
public class BitmapUtil {

    /**
     * True when the file decodes as an image.
     */
    public static boolean isImageFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
