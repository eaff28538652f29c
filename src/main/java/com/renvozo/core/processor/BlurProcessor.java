/*
 * Blends each pixel between the original and a box-blurred copy by its distance from a focus
 * point: the first face's centre when faces are found, otherwise the image centre. Pixels within
 * the inner radius stay sharp, and the blur weight rises linearly to full at reach, which is half
 * the image diagonal.
 */
package com.renvozo.core.processor;

import android.graphics.RectF;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.List;

/**
 * Depth-of-field blur: sharp at the focus (the first face, else the centre), blurred outwards.
 */
public class BlurProcessor {

    public static boolean filmFocus(NativeBitmap bitmap, FaceData faceData, int type) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        PixelOps ops = new PixelOps(bitmap);
        List<RectF> faces = PixelOps.faces(bitmap, faceData);
        float cx = faces.isEmpty() ? ops.width / 2f : faces.get(0).centerX();
        float cy = faces.isEmpty() ? ops.height / 2f : faces.get(0).centerY();
        float reach = (float) Math.hypot(ops.width, ops.height) / 2;
        float inner = faces.isEmpty() ? reach * 0.3f : Math.max(faces.get(0).width(), faces.get(0).height()) / 2;
        // The blur radius scales with the long side: 1600 px gives 20, and images under 240 px
        // keep the floor of 3.
        int[] blurred = ops.blur(Math.max(3, Math.max(ops.width, ops.height) / 80));
        for (int y = 0; y < ops.height; y++) {
            for (int x = 0; x < ops.width; x++) {
                // d is 0 at the inner radius and 1 at reach, and mix clamps it, so nearer pixels
                // stay original and farther ones are fully blurred. Example: inner 100, reach 500
                // and distance 300 give d 0.5.
                float d = ((float) Math.hypot(x - cx, y - cy) - inner) / Math.max(1f, reach - inner);
                int i = y * ops.width + x;
                ops.px[i] = PixelOps.mix(ops.px[i], blurred[i], d);
            }
        }
        ops.writeTo(bitmap);
        return true;
    }
}
