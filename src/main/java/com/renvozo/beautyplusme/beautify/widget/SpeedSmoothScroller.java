/*
 * Smooth scroller whose speed is a static value shared by every instance, turned into milliseconds
 * per pixel as speed divided by the screen density; e.g. 500 at 480 dpi gives about 1.04 ms per
 * pixel.
 */
package com.renvozo.beautyplusme.beautify.widget;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

public abstract class SpeedSmoothScroller extends LinearSmoothScroller {

    private static float speed = 500; // read by the super constructor, before ours sets it
    private static final float DEFAULT_SPEED = 500;

    public SpeedSmoothScroller(Context context) {
        super(context);
        // Resets the shared speed to DEFAULT_SPEED after the super constructor has already read
        // the current value.
        setSpeed(DEFAULT_SPEED);
    }

    public static void setSpeed(float newSpeed) {
        speed = newSpeed;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        return speed / displayMetrics.densityDpi;
    }

}
