/*
 * Maps a 0–100 progress linearly from start to end; 50 gives the midpoint.
 */
package com.renvozo.beautyplusme.beautify.utils;

public class FloatMath {
    public static float lerp(int progress, float start, float end) {
        return start + (end - start) * progress / 100;
    }
}
