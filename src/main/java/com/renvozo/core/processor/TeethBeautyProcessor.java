/*
 * Both entry points run whiten on pixels of a PixelOps buffer and then write the buffer back.
 * whiteProc applies it to every pixel at full strength. autoTeethBeauty applies it only inside the
 * mouth ellipse of each face taken from interPoint, at the given strength.
 */
package com.renvozo.core.processor;

import android.graphics.Color;
import android.graphics.RectF;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Teeth whitening: yellowish bright pixels made less saturated and brighter.
 */
public class TeethBeautyProcessor {

    /**
     * Whitens over the whole image: the texture that the brush paints from.
     */
    public static boolean whiteProc(NativeBitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (int i = 0; i < ops.px.length; i++) {
            ops.px[i] = whiten(ops.px[i], 1f);
        }
        ops.writeTo(bitmap);
        return true;
    }

    public static boolean autoTeethBeauty(NativeBitmap bitmap, InterPoint interPoint, final float alpha) {
        List<RectF> faces = PixelOps.faces(interPoint);
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        for (RectF face : faces) {
            ops.inEllipse(PixelOps.mouth(face), 1f, new PixelOps.PixelOp() {
                @Override
                public int apply(int color, int index) {
                    return whiten(color, alpha);
                }
            });
        }
        ops.writeTo(bitmap);
        return true;
    }

    private static int whiten(int c, float alpha) {
        float[] hsv = new float[3];
        Color.colorToHSV(c, hsv);
        // Only pixels with a hue from 20 to 70 degrees and a value of at least 0.35 change; every
        // other pixel is returned as it was.
        if (hsv[2] < 0.35f || hsv[0] < 20 || hsv[0] > 70) {
            return c;
        }
        // At alpha 1, saturation drops to 30 percent and value rises by 15 percent, capped at 1,
        // so a value of 0.9 becomes 1. The colour's own alpha channel is kept.
        hsv[1] *= 1 - 0.7f * alpha;
        hsv[2] = Math.min(1f, hsv[2] * (1 + 0.15f * alpha));
        return Color.HSVToColor(Color.alpha(c), hsv);
    }
}
