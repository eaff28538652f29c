/*
 * Adds relief with PixelOps.inEllipse. highLightFace3D brightens a narrow vertical ellipse down
 * the centre of each face, and noseRover darkens two small ellipses either side of the nose line.
 * Each method finds the faces twice, once for the empty check and again for the loop.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Face relief: a highlight down the forehead and nose, shade beside the nose.
 */
public class FacialFeature3DProcessor {

    public static boolean highLightFace3D(NativeBitmap bitmap, Bitmap mask, FaceData faceData, InterPoint interPoint, int skinColor, float alpha) {
        if (bitmap == null || bitmap.isRecycled() || PixelOps.faces(bitmap, faceData).isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        // Darker skin values get more lift: skinColor 255 gives 12, and skinColor 95 gives 12 +
        // 160 / 16 = 22.
        final float lift = 12 + (255 - skinColor) / 16f;
        for (RectF face : PixelOps.faces(bitmap, faceData)) {
            // The band is 16% of the face width wide and runs from the face top down 70% of its
            // height.
            RectF band = new RectF(face.centerX() - face.width() * 0.08f, face.top, face.centerX() + face.width() * 0.08f, face.top + face.height() * 0.7f);
            ops.inEllipse(band, alpha, new PixelOps.PixelOp() {
                @Override
                public int apply(int color, int index) {
                    return PixelOps.lift(color, lift);
                }
            });
        }
        ops.writeTo(bitmap);
        return true;
    }

    /**
     * Shades both sides of the nose by level percent, offset (in percent of the face width)
     * moving the shade from the nose line.
     */
    public static boolean noseRover(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, int offset, final int level) {
        if (bitmap == null || bitmap.isRecycled() || PixelOps.faces(bitmap, faceData).isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (RectF face : PixelOps.faces(bitmap, faceData)) {
            // Each unit of offset moves the shades a thousandth of the face width outward: offset
            // 0 centres them 9% of the width from the centre line, and offset 10 centres them at
            // 10%.
            float gap = face.width() * (0.09f + offset / 1000f);
            for (float x : new float[]{face.centerX() - gap, face.centerX() + gap}) {
                // Each shade is 6% of the face wide and covers 40% to 65% of the face height.
                RectF side = new RectF(x - face.width() * 0.03f, face.top + face.height() * 0.4f, x + face.width() * 0.03f, face.top + face.height() * 0.65f);
                ops.inEllipse(side, level / 100f, new PixelOps.PixelOp() {
                    @Override
                    public int apply(int color, int index) {
                        // The darkening is a fixed 25 levels, and level only scales the mix
                        // weight.
                        return PixelOps.lift(color, -25);
                    }
                });
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
