package com.commsource.utils;

import android.graphics.Bitmap;

public class BitmapUtil {

    /**
     * Scales by ratio; a ratio of 1 returns the bitmap itself. recycle frees the source once a
     * new bitmap was made.
     */
    public static Bitmap scale(Bitmap bitmap, float ratio, boolean recycle) {
        if (bitmap == null || ratio == 1f) {
            return bitmap;
        }
        int width = Math.max(1, Math.round(bitmap.getWidth() * ratio));
        int height = Math.max(1, Math.round(bitmap.getHeight() * ratio));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
