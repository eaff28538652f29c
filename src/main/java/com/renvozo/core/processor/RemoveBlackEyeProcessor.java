/*
 * Brightens under the eyes in two ways. removeBlackEye lifts each pixel by up to 30 levels, scaled
 * by a painted mask's weight. autoRemoveBlackEye lifts an ellipse under each eye of every face,
 * mixed in by ratio.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Dark circles: the brightness under the eyes lifted.
 */
public class RemoveBlackEyeProcessor {

    /**
     * Lifts the pixels that the mask (white where painted) covers; false when it covers none.
     */
    public static boolean removeBlackEye(NativeBitmap bitmap, Bitmap mask) {
        if (bitmap == null || bitmap.isRecycled() || mask == null) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        float[] weights = ops.mask(mask);
        boolean changed = false;
        for (int i = 0; i < ops.px.length; i++) {
            if (weights[i] > 0) {
                // The lift scales with the weight: 0.5 adds 15 to each channel.
                ops.px[i] = PixelOps.lift(ops.px[i], 30 * weights[i]);
                changed = true;
            }
        }
        // When the mask covers no pixel, the bitmap is not rewritten.
        if (changed) {
            ops.writeTo(bitmap);
        }
        return changed;
    }

    public static boolean autoRemoveBlackEye(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, float ratio) {
        List<RectF> faces = PixelOps.faces(bitmap, faceData);
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (RectF face : faces) {
            for (float[] eye : PixelOps.eyes(face)) {
                // The region spans the eye's width and runs from 0.4 to 1.2 eye radii below the
                // eye centre, overlapping the lower part of the eye circle and reaching below it.
                RectF under = new RectF(eye[0] - eye[2], eye[1] + eye[2] * 0.4f, eye[0] + eye[2], eye[1] + eye[2] * 1.2f);
                ops.inEllipse(under, ratio, new PixelOps.PixelOp() {
                    @Override
                    public int apply(int color, int index) {
                        // The lift is a fixed 30 levels, and ratio and the ellipse falloff decide
                        // how much of it shows.
                        return PixelOps.lift(color, 30);
                    }
                });
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
