/*
 * Blurs the whole image once, then mixes the blurred pixels into an ellipse over each face's
 * mouth, weighted by ratio and the ellipse falloff. The op uses index to take the blurred pixel at
 * the same position.
 */
package com.renvozo.core.processor;

import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

/**
 * Lip smoothing: a blur mixed into each face's mouth by ratio.
 */
public class LipSmoothProcessor {

    public static boolean lipSmooth(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, float ratio) {
        if (bitmap == null || bitmap.isRecycled() || PixelOps.faces(bitmap, faceData).isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        // The blur reads px before any mixing. Its radius grows with width: 1000 px gives 4, and
        // images under 500 px stay at 2.
        final int[] blurred = ops.blur(Math.max(2, ops.width / 250));
        for (RectF face : PixelOps.faces(bitmap, faceData)) {
            ops.inEllipse(PixelOps.mouth(face), ratio, new PixelOps.PixelOp() {
                @Override
                public int apply(int color, int index) {
                    return blurred[index];
                }
            });
        }
        ops.writeTo(bitmap);
        return true;
    }
}
