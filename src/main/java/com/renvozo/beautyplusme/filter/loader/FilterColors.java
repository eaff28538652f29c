package com.renvozo.beautyplusme.filter.loader;

import android.graphics.Color;

/**
 * Colour helpers for the filter panel.
 */
public class FilterColors {

    /**
     * The colour with its alpha replaced by alpha (0..1).
     */
    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(alpha * 255), Color.red(color), Color.green(color), Color.blue(color));
    }
}
