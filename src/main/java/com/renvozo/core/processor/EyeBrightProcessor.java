/*
 * Two brightening paths share PixelOps.contrast: brightProc applies it to every pixel with
 * caller-chosen amounts, and autoBrightEye applies fixed amounts inside a flattened ellipse around
 * each eye of each face, mixed in by alpha times the ellipse falloff.
 */
package com.renvozo.core.processor;

import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Eye brightening: per-channel contrast and lift.
 */
public class EyeBrightProcessor {

    /**
     * The whole image with contrast raised by contrast percent and lifted by bright / 2 levels:
     * the texture that the brush paints from.
     */
    public static boolean brightProc(NativeBitmap bitmap, int contrast, int bright) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (int i = 0; i < ops.px.length; i++) {
            // Example: contrast 20 and bright 10 give factor 1.2 and lift 5, so a red of 178
            // becomes (178 - 128) * 1.2 + 128 + 5 = 193.
            ops.px[i] = PixelOps.contrast(ops.px[i], 1 + contrast / 100f, bright / 2f);
        }
        ops.writeTo(bitmap);
        return true;
    }

    public static boolean autoBrightEye(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, float alpha) {
        List<RectF> faces = PixelOps.faces(bitmap, faceData);
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (RectF face : faces) {
            for (float[] eye : PixelOps.eyes(face)) {
                // The ellipse spans the eye radius sideways but only 0.6 of it up and down, so it
                // is flatter than the eye circle.
                RectF area = new RectF(eye[0] - eye[2], eye[1] - eye[2] * 0.6f, eye[0] + eye[2], eye[1] + eye[2] * 0.6f);
                ops.inEllipse(area, alpha, new PixelOps.PixelOp() {
                    @Override
                    public int apply(int color, int index) {
                        // The amounts are fixed at factor 1.2 and lift 18, so alpha and the
                        // falloff alone set how much shows.
                        return PixelOps.contrast(color, 1.2f, 18);
                    }
                });
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
