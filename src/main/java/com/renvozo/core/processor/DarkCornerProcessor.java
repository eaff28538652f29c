package com.renvozo.core.processor;

import android.graphics.Color;

import com.renvozo.core.types.NativeBitmap;

/**
 * Vignette: darkens towards the corners.
 */
public class DarkCornerProcessor {

    /**
     * value 0..100 sets how dark the corners get, alpha (0..1, 0 for full) scales it.
     */
    public static boolean darkCorner(NativeBitmap bitmap, int value, float alpha) {
        if (bitmap == null || bitmap.isRecycled() || value <= 0) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        float strength = Math.min(1f, value / 100f) * (alpha > 0 ? Math.min(1f, alpha) : 1f);
        float cx = ops.width / 2f, cy = ops.height / 2f;
        for (int y = 0; y < ops.height; y++) {
            for (int x = 0; x < ops.width; x++) {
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
