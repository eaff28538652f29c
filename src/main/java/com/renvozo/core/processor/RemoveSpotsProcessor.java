/*
 * Both entry points build a boolean spot map over the pixels, indexed row-major as y * width + x,
 * and pass it to fill, which rewrites each spot pixel from unmarked pixels in a square window
 * around it. The PixelOps buffer is then copied back into the bitmap. removeSpots2 takes the map
 * from a mask. autoRemoveSpots2 derives it inside the face rectangles by comparing each pixel with
 * a blurred copy. A false return means nothing was written.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Spot removal: spots filled from the skin around them.
 */
public class RemoveSpotsProcessor {

    /**
     * Fills the pixels the mask covers with the mean of the unmasked pixels around them.
     */
    public static boolean removeSpots2(NativeBitmap bitmap, Bitmap mask) {
        if (bitmap == null || bitmap.isRecycled() || mask == null) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        float[] weights = ops.mask(mask);
        // The mask weights are read one per pixel in the same order as the pixel buffer, and only
        // weights above one half mark a spot.
        boolean[] spot = new boolean[weights.length];
        int count = 0;
        for (int i = 0; i < weights.length; i++) {
            spot[i] = weights[i] > 0.5f;
            count += spot[i] ? 1 : 0;
        }
        if (count == 0) {
            return false;
        }
        // The window grows with the marked area: 100 marked pixels give r = 10 + 2 = 12, a 25 by
        // 25 square away from the edges.
        fill(ops, spot, (int) Math.sqrt(count) + 2);
        ops.writeTo(bitmap);
        return true;
    }

    public static boolean autoRemoveSpotsFast(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, float level, boolean fast) {
        return autoRemoveSpots2(bitmap, faceData, interPoint, level, fast);
    }

    /**
     * Within the faces, skin pixels darker than their surroundings by more than a threshold
     * (lower for a higher level) are filled from around them.
     */
    public static boolean autoRemoveSpots2(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, float level, boolean fast) {
        List<RectF> faces = PixelOps.faces(bitmap, faceData);
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        // The radius scales with width: an image 1200 pixels wide gives 10, and any width under
        // 360 is held at 3.
        int radius = Math.max(3, ops.width / 120);
        int[] blurred = ops.blur(radius);
        boolean[] spot = new boolean[ops.px.length];
        // A higher level lowers the threshold: level 0 gives 30, 0.5 gives 22.5, and any level of
        // 1 or more gives 15.
        float threshold = 30 - 15 * Math.min(1f, level);
        for (RectF face : faces) {
            // Face edges are clamped to the image, and pixels outside every face stay unmarked.
            for (int y = Math.max(0, (int) face.top); y < Math.min(ops.height, face.bottom); y++) {
                for (int x = Math.max(0, (int) face.left); x < Math.min(ops.width, face.right); x++) {
                    int i = y * ops.width + x;
                    // A pixel is a spot when its blurred neighbourhood reads as skin and is
                    // brighter than the pixel itself by more than the threshold.
                    spot[i] = PixelOps.isSkin(blurred[i]) && PixelOps.luma(blurred[i]) - PixelOps.luma(ops.px[i]) > threshold;
                }
            }
        }
        // The fill window is twice the blur radius, so radius 10 averages over a 41 by 41 square.
        fill(ops, spot, radius * 2);
        ops.writeTo(bitmap);
        return true;
    }

    /** Replaces each spot pixel with the mean of the non-spot pixels within r of it. */
    private static void fill(PixelOps ops, boolean[] spot, int r) {
        // Means are read from this copy, and only the spot pixels of ops.px are rewritten.
        int[] source = ops.px.clone();
        for (int y = 0; y < ops.height; y++) {
            for (int x = 0; x < ops.width; x++) {
                if (!spot[y * ops.width + x]) {
                    continue;
                }
                long a = 0, red = 0, g = 0, b = 0, n = 0;
                for (int yy = Math.max(0, y - r); yy <= Math.min(ops.height - 1, y + r); yy++) {
                    for (int xx = Math.max(0, x - r); xx <= Math.min(ops.width - 1, x + r); xx++) {
                        int j = yy * ops.width + xx;
                        if (!spot[j]) {
                            int c = source[j];
                            a += c >>> 24;
                            red += (c >> 16) & 0xff;
                            g += (c >> 8) & 0xff;
                            b += c & 0xff;
                            n++;
                        }
                    }
                }
                // With no unmarked pixel in the window, the spot pixel keeps its colour. The mean
                // truncates: channel values 10 and 11 give 10.
                if (n > 0) {
                    ops.px[y * ops.width + x] = (int) ((a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n));
                }
            }
        }
    }
}
