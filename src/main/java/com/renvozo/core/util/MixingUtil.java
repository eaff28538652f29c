/*
 * Reads both images into ARGB int arrays and mixes each of the four 8-bit channels, alpha
 * included, as cb + (ca - cb) * alpha, rounded. The result then replaces dst's image. Images of
 * different sizes are rejected before any pixel is read.
 */
package com.renvozo.core.util;

import android.graphics.Bitmap;

import com.renvozo.core.types.NativeBitmap;

/**
 * Blends two images of one size.
 */
public class MixingUtil {

    /**
     * dst becomes alpha parts dst and (1 - alpha) parts src.
     */
    public static boolean alphaMix(NativeBitmap dst, NativeBitmap src, float alpha) {
        if (dst == null || src == null || dst.isRecycled() || src.isRecycled()
                || dst.getWidth() != src.getWidth() || dst.getHeight() != src.getHeight()) {
            return false;
        }
        int w = dst.getWidth(), h = dst.getHeight();
        int[] a = new int[w * h], b = new int[w * h];
        dst.getImage().getPixels(a, 0, w, 0, 0, w, h);
        src.getImage().getPixels(b, 0, w, 0, 0, w, h);
        for (int i = 0; i < a.length; i++) {
            int out = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int ca = (a[i] >>> shift) & 0xff, cb = (b[i] >>> shift) & 0xff;
                // With ca 200, cb 100 and alpha 0.25 the channel becomes 125; alpha 1 keeps dst,
                // and alpha 0 copies src.
                out |= Math.round(cb + (ca - cb) * alpha) << shift;
            }
            a[i] = out;
        }
        dst.setImage(Bitmap.createBitmap(a, w, h, Bitmap.Config.ARGB_8888));
        return true;
    }
}
