/*
 * Magnifies discs in place with PixelOps.bulge. renderProc handles one disc given in image
 * fractions. The autoZoomEye overloads take faces either from FaceData, by running InterPoint on
 * the bitmap, or from an InterPoint the caller already holds, and both hand them to zoomEyes,
 * which bulges both eyes of every face.
 */
package com.renvozo.core.processor;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Eye enlarging: a bulge around a point.
 */
public class EyeZoomProcessor {

    /**
     * Bulges the disc at centre (fractions of the image) of radius (a fraction of the width);
     * intensity 0..100.
     */
    public static boolean renderProc(NativeBitmap bitmap, PointF centre, float radius, int intensity) {
        if (bitmap == null || bitmap.isRecycled() || centre == null || radius <= 0) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        // Fractions become pixels here: centre (0.5, 0.5) and radius 0.1 on a 1000x800 image give
        // a 100 px disc at (500, 400). Intensity 100 gives strength 0.5.
        ops.bulge(centre.x * ops.width, centre.y * ops.height, radius * ops.width, intensity / 100f * 0.5f);
        ops.writeTo(bitmap);
        return true;
    }

    public static boolean autoZoomEye(NativeBitmap bitmap, FaceData faceData, float level) {
        return zoomEyes(bitmap, PixelOps.faces(bitmap, faceData), level);
    }

    public static boolean autoZoomEye(NativeBitmap bitmap, InterPoint interPoint, float level) {
        // A null interPoint yields an empty list, so zoomEyes returns false.
        return zoomEyes(bitmap, PixelOps.faces(interPoint), level);
    }

    private static boolean zoomEyes(NativeBitmap bitmap, List<RectF> faces, float level) {
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (RectF face : faces) {
            for (float[] eye : PixelOps.eyes(face)) {
                // The bulge radius is 1.6 eye radii, and level is capped at 1, so the strength is
                // at most 0.4.
                ops.bulge(eye[0], eye[1], eye[2] * 1.6f, Math.min(1f, level) * 0.4f);
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
