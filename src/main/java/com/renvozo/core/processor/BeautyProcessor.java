/*
 * Edits a NativeBitmap's pixels in place for the beauty tools. Every public method returns false,
 * with the bitmap unchanged, when the bitmap is null or recycled. Otherwise it loads the pixels
 * into a PixelOps, changes ops.px and ends with writeTo(bitmap). Most tools change only pixels
 * that PixelOps.isSkin accepts; autoContrast changes every pixel.
 */
package com.renvozo.core.processor;

import android.graphics.Color;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Skin smoothing, lightening, contrast and colour.
 */
public class BeautyProcessor {

    /**
     * Mixes a blur into the skin pixels by alpha; level 1 blurs wider than level 0.
     */
    public static boolean skinBeautyInternational(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, int level, float alpha) {
        // A level above 0 doubles the blur radius: on a 4000×3000 photo, level 1 gives 20 × 2 = 40
        // and level 0 gives 20.
        return smooth(bitmap, level > 0 ? 2 : 1, alpha);
    }

    public static boolean skinBeauty(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, boolean fast, float level) {
        // Always uses the wider scale of 2, with level as the mix alpha, so a level of 0 or less
        // returns false and leaves the photo untouched.
        return smooth(bitmap, 2, level);
    }

    private static boolean smooth(NativeBitmap bitmap, int scale, float alpha) {
        // An alpha at or below 0 would mix nothing, so the method returns before the costly blur
        // is computed.
        if (bitmap == null || bitmap.isRecycled() || alpha <= 0) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        // The radius grows with the long side, one step per 200 pixels, and is never under 2: a
        // 300-pixel image still gets 2 × scale.
        int[] blurred = ops.blur(Math.max(2, Math.max(ops.width, ops.height) / 200) * scale);
        for (int i = 0; i < ops.px.length; i++) {
            if (PixelOps.isSkin(ops.px[i])) {
                ops.px[i] = PixelOps.mix(ops.px[i], blurred[i], alpha);
            }
        }
        ops.writeTo(bitmap);
        return true;
    }

    /**
     * Lifts the skin pixels' brightness by up to 40 levels at alpha 1.
     */
    public static boolean skinLighten(NativeBitmap bitmap, FaceData faceData, int type, float alpha) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (int i = 0; i < ops.px.length; i++) {
            if (PixelOps.isSkin(ops.px[i])) {
                // For example, alpha 0.5 lifts each skin pixel by 20 levels.
                ops.px[i] = PixelOps.lift(ops.px[i], 40 * alpha);
            }
        }
        ops.writeTo(bitmap);
        return true;
    }

    /**
     * Stretches the brightness range (1% to 99% of the pixels) to full range, mixed by alpha.
     */
    public static boolean autoContrast(NativeBitmap bitmap, float alpha, FaceData faceData) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        int[] histogram = new int[256];
        for (int c : ops.px) {
            histogram[PixelOps.luma(c)]++;
        }
        // cut is 1% of the pixel count, so 10000 pixels give a cut of 100. low stops at the first
        // level where the running count of the darkest pixels passes 100, and high does the same
        // from the bright end.
        int low = 0, high = 255, cut = ops.px.length / 100, sum = 0;
        while (low < 255 && (sum += histogram[low]) <= cut) {
            low++;
        }
        sum = 0;
        while (high > 0 && (sum += histogram[high]) <= cut) {
            high--;
        }
        // A flat image, where the two tails meet, has no range to stretch, so the method returns
        // false before writing anything.
        if (high <= low) {
            return false;
        }
        // Example: with low 20 and high 220, k = 1.275, so a red of 120 becomes (120 − 20) × 1.275
        // = 127.5 before clamp; alpha then mixes the result with the old colour.
        float k = 255f / (high - low);
        for (int i = 0; i < ops.px.length; i++) {
            int c = ops.px[i];
            int stretched = Color.argb(Color.alpha(c), PixelOps.clamp((Color.red(c) - low) * k),
                    PixelOps.clamp((Color.green(c) - low) * k), PixelOps.clamp((Color.blue(c) - low) * k));
            ops.px[i] = PixelOps.mix(c, stretched, alpha);
        }
        ops.writeTo(bitmap);
        return true;
    }

    /**
     * Whitening: the skin pixels lifted and their colour eased towards grey, by ratio.
     */
    public static boolean advanceColor(NativeBitmap bitmap, FaceData faceData, float ratio) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (int i = 0; i < ops.px.length; i++) {
            int c = ops.px[i];
            if (PixelOps.isSkin(c)) {
                int l = PixelOps.luma(c);
                // At ratio 1 the pixel is mixed 30% towards its own grey and then lifted by 35;
                // ratio 0.5 gives 15% and 17.5.
                ops.px[i] = PixelOps.lift(PixelOps.mix(c, Color.argb(Color.alpha(c), l, l, l), 0.3f * ratio), 35 * ratio);
            }
        }
        ops.writeTo(bitmap);
        return true;
    }

    /**
     * Evens the skin tone towards a rosy tone by alpha / 5.
     */
    public static boolean skinColorAdjust(NativeBitmap bitmap, float alpha) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (int i = 0; i < ops.px.length; i++) {
            int c = ops.px[i];
            if (PixelOps.isSkin(c)) {
                int l = PixelOps.luma(c);
                // A luma of 150 gives a rosy target of 168, 141 and 135, and alpha 1 moves the
                // pixel 20% of the way towards it.
                int rosy = Color.argb(Color.alpha(c), PixelOps.clamp(l * 1.12f), PixelOps.clamp(l * 0.94f), PixelOps.clamp(l * 0.9f));
                ops.px[i] = PixelOps.mix(c, rosy, alpha / 5);
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
