/*
 * Static helpers for planar angles and distances, in-place rectangle scaling, tolerant float and
 * rectangle comparison, and digit-string parsing.
 */
package com.renvozo.beautyplusme.util.math;

import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Some geometric help functions.
 */
public class GeometryUtils {
    /**
     * Angle from the +y direction to the vector (x2-x1, y2-y1), in [0, 2π): acos gives 0..π and
     * vectors with negative x are mirrored. From (0,0), the point (1,0) gives π/2 and (-1,0) gives
     * 3π/2. Equal points give 0/0, so the result is NaN.
     */
    public static float angle(float x1, float y1, float x2, float y2) {
        float up = y2 - y1;
        float down = (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));

        float radian = (float) Math.acos(up / down);

        if (x2 - x1 < 0) {
            radian = (float) (Math.PI * 2) - radian;
        }

        return radian;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2));
    }

    /**
     * Scales in place; a null rectangle is ignored.
     */
    public static void scaleRect(RectF r, float sx, float sy) {
        if (r == null) {
            return;
        }
        r.left *= sx;
        r.right *= sx;
        r.top *= sy;
        r.bottom *= sy;
    }

    public static boolean floatEquals(float a, float b) {
        // Absolute tolerance of 0.001, so 1.0 and 1.0009 count as equal.
        return Math.abs(a - b) < 0.001f;
    }

    public static boolean rectEquals(RectF a, RectF b) {
        // A null on either side gives false, even when both are null.
        return a != null
                && b != null
                && floatEquals(a.left, b.left)
                && floatEquals(a.right, b.right)
                && floatEquals(a.top, b.top)
                && floatEquals(a.bottom, b.bottom);
    }

    /**
     * Return true if the text contains only digits.
     */
    public static boolean isDigits(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        int length = text.length();
        for (int index = 0; index < length; index++) {
            if (!Character.isDigit(text.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parse the last part of a string into an int, return -1 if the string does not represent an
     * int
     */
    public static int parseTrailingInt(String text) {
        if (!isDigits(text)) {
            return -1;
        }
        int length = text.length();
        // Only the last 9 digits are parsed, and these always fit in an int: "1234567890" gives
        // 234567890. Null, empty or any non-digit input gives -1.
        int initialIndex = Math.max(0, length - 9);
        return Integer.parseInt(text.substring(initialIndex, length));
    }
}
