package com.renvozo.core.processor;

import android.graphics.Color;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Colour filters: a colour matrix per filter id, mixed in by alpha.
 */
public class FilterProcessor {
    /** Rows r, g, b of 3x3 matrices with an offset each: warm, cool, sepia, mono, vivid, fade. */
    private static final float[][] MATRICES = {
            {1.1f, 0, 0, 10, 0, 1.02f, 0, 5, 0, 0, 0.88f, -5},
            {0.9f, 0, 0, -5, 0, 1.0f, 0, 0, 0, 0, 1.12f, 12},
            {0.393f, 0.769f, 0.189f, 0, 0.349f, 0.686f, 0.168f, 0, 0.272f, 0.534f, 0.131f, 0},
            {0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0, 0.299f, 0.587f, 0.114f, 0},
            {1.3f, -0.15f, -0.15f, 0, -0.15f, 1.3f, -0.15f, 0, -0.15f, -0.15f, 1.3f, 0},
            {0.8f, 0, 0, 40, 0, 0.8f, 0, 40, 0, 0, 0.8f, 40},
    };

    /**
     * Filter type 0 is none; other types cycle through the matrices.
     */
    public static boolean renderProc(NativeBitmap bitmap, int type, float alpha) {
        if (bitmap == null || bitmap.isRecycled() || type <= 0) {
            return false;
        }
        float[] m = MATRICES[(type - 1) % MATRICES.length];
        PixelOps ops = new PixelOps(bitmap);
        for (int i = 0; i < ops.px.length; i++) {
            int c = ops.px[i];
            int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            int filtered = Color.argb(Color.alpha(c), PixelOps.clamp(m[0] * r + m[1] * g + m[2] * b + m[3]),
                    PixelOps.clamp(m[4] * r + m[5] * g + m[6] * b + m[7]), PixelOps.clamp(m[8] * r + m[9] * g + m[10] * b + m[11]));
            ops.px[i] = PixelOps.mix(c, filtered, alpha);
        }
        ops.writeTo(bitmap);
        return true;
    }

    /**
     * A filter given by its material path: the number in the path's name picks the filter,
     * the pass suffix (".1", ".2") the matrix after it.
     */
    public static boolean renderProc_online(NativeBitmap bitmap, FaceData faceData, InterPoint interPoint, String path, boolean fromAssets, float alpha) {
        if (path == null) {
            return false;
        }
        String name = path.replaceAll("\\.[12]$", "");
        int pass = path.endsWith(".2") ? 2 : path.endsWith(".1") ? 1 : 0;
        Matcher number = Pattern.compile("(\\d{1,6})\\D*$").matcher(name);
        int id = number.find() ? Integer.parseInt(number.group(1)) : Math.abs(name.hashCode() % 1000);
        return renderProc(bitmap, 1 + (id + pass) % MATRICES.length, alpha);
    }
}
