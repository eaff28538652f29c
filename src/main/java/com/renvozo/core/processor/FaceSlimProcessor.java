package com.renvozo.core.processor;

import android.graphics.PointF;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Face slimming: a liquify push along a drag, or the jaw sides pushed inward.
 */
public class FaceSlimProcessor {

    /**
     * Pushes the pixels around start towards end (both fractions of the image); rate is the
     * radius as a fraction of the width, mode the strength in tenths.
     */
    public static boolean renderProc(NativeBitmap bitmap, PointF start, PointF end, float rate, int mode) {
        if (bitmap == null || bitmap.isRecycled() || start == null || end == null || rate <= 0) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        float k = Math.min(1f, mode / 10f);
        ops.push(start.x * ops.width, start.y * ops.height, start.x * ops.width + (end.x - start.x) * ops.width * k,
                start.y * ops.height + (end.y - start.y) * ops.height * k, rate * ops.width);
        ops.writeTo(bitmap);
        return true;
    }

    public static boolean autoSlimFace(NativeBitmap bitmap, FaceData faceData, float level) {
        return slimFaces(bitmap, PixelOps.faces(bitmap, faceData), level);
    }

    public static boolean autoSlimFace(NativeBitmap bitmap, InterPoint interPoint, float level) {
        return slimFaces(bitmap, PixelOps.faces(interPoint), level);
    }

    private static boolean slimFaces(NativeBitmap bitmap, List<RectF> faces, float level) {
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (RectF face : faces) {
            float y = face.top + face.height() * 0.72f, shift = face.width() * 0.08f * Math.min(1f, level);
            float r = face.width() * 0.3f;
            ops.push(face.left + face.width() * 0.08f, y, face.left + face.width() * 0.08f + shift, y, r);
            ops.push(face.right - face.width() * 0.08f, y, face.right - face.width() * 0.08f - shift, y, r);
        }
        ops.writeTo(bitmap);
        return true;
    }
}
