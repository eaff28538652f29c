/*
 * Computes values from pixels rather than editing them. avgFaceBright averages colour and luma
 * over the face rectangles. createSkinMaskBitmap classifies each pixel with PixelOps.isSkin into a
 * black and white Bitmap, first downscaling the input when its long side exceeds maxSize.
 */
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Face brightness and the skin mask.
 */
public class MteBaseEffectUtil {

    /**
     * Mean red, green, blue and brightness over the faces, or null without a face.
     */
    public static int[] avgFaceBright(NativeBitmap bitmap, FaceData faceData, int type) {
        List<RectF> faces = PixelOps.faces(bitmap, faceData);
        if (bitmap == null || bitmap.isRecycled() || faces.isEmpty()) {
            return null;
        }
        PixelOps ops = new PixelOps(bitmap);
        // long sums keep large face areas from overflowing.
        long r = 0, g = 0, b = 0, l = 0, n = 0;
        for (RectF face : faces) {
            // Rectangles are clipped to the image, and pixels shared by overlapping faces are
            // counted once per face.
            for (int y = Math.max(0, (int) face.top); y < Math.min(ops.height, face.bottom); y++) {
                for (int x = Math.max(0, (int) face.left); x < Math.min(ops.width, face.right); x++) {
                    int c = ops.px[y * ops.width + x];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    l += PixelOps.luma(c);
                    n++;
                }
            }
        }
        // n is 0 when every face rectangle lies outside the image. The means are truncated to
        // integers, and the order is red, green, blue, luma.
        return n == 0 ? null : new int[]{(int) (r / n), (int) (g / n), (int) (b / n), (int) (l / n)};
    }

    public static Bitmap createSkinMask(NativeBitmap bitmap, FaceData faceData, int maxSize) {
        return createSkinMaskBitmap(bitmap, faceData, maxSize);
    }

    /**
     * White where the skin test passes, black elsewhere, at most maxSize on its long side
     * (0 for full size).
     */
    public static Bitmap createSkinMaskBitmap(NativeBitmap bitmap, FaceData faceData, int maxSize) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The scale fits the long side to maxSize and never enlarges: 4000x3000 with maxSize 1000
        // gives 0.25 and a 1000x750 mask.
        float scale = maxSize > 0 ? Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight())) : 1f;
        // Each scaled side is kept at least 1 px.
        PixelOps ops = new PixelOps(scale < 1f ? bitmap.scale(Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale))) : bitmap);
        int[] mask = new int[ops.px.length];
        for (int i = 0; i < mask.length; i++) {
            mask[i] = PixelOps.isSkin(ops.px[i]) ? Color.WHITE : Color.BLACK;
        }
        return Bitmap.createBitmap(mask, ops.width, ops.height, Bitmap.Config.ARGB_8888);
    }
}
