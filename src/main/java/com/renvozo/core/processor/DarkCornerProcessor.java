/*
 * Scales each pixel's red, green and blue down by a factor that falls with normalised distance
 * from the centre, keeps alpha, then writes the array back.
 */
package com.renvozo.core.processor;

import android.graphics.Color;

import com.renvozo.core.types.NativeBitmap;

/**
 * Vignette: darkens towards the corners.
 */
public class DarkCornerProcessor {

    /**
     * type is the filter's vignette type (0 for none), alpha (0..1) how dark the corners get.
     */
    public static boolean darkCorner(NativeBitmap bitmap, int type, float alpha) {
        if (bitmap == null || bitmap.isRecycled() || type <= 0) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        // alpha above 1 is capped, so the corners go at most to black.
        float strength = Math.min(1f, alpha);
        float cx = ops.width / 2f, cy = ops.height / 2f;
        for (int y = 0; y < ops.height; y++) {
            for (int x = 0; x < ops.width; x++) {
                // dx and dy run -1..1 across the image, so their squared sum reaches 2 at a
                // corner. Halved and capped, it is 0 at the centre and 1 at the corners, where k
                // becomes 1 - strength.
                float dx = (x - cx) / cx, dy = (y - cy) / cy;
                float k = 1f - strength * Math.min(1f, (dx * dx + dy * dy) / 2);
                int i = y * ops.width + x, c = ops.px[i];
                ops.px[i] = Color.argb(Color.alpha(c), (int) (Color.red(c) * k), (int) (Color.green(c) * k), (int) (Color.blue(c) * k));
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
