package com.renvozo.beautyplusme.common.utils;

import android.app.Activity;
import android.view.View;

/**
 * Moves the round thumb of a settings switch: to the right end of its track when the switch is on,
 * back to the left when it is off.
 */
public class SliderAnimUtils {
    private static final long DURATION = 200;

    private static float onOffset(View slider) {
        View track = (View) slider.getParent();
        return Math.max(0, track.getWidth() - track.getPaddingLeft() - track.getPaddingRight() - slider.getWidth());
    }

    /** Slides the thumb to the on side. */
    public static void showSlider(Activity activity, int sliderId) {
        View slider = activity.findViewById(sliderId);
        slider.animate().translationX(onOffset(slider)).setDuration(DURATION).start();
    }

    /** Slides the thumb back to the off side. */
    public static void hideSlider(Activity activity, int sliderId) {
        View slider = activity.findViewById(sliderId);
        slider.animate().translationX(0).setDuration(DURATION).start();
    }

    /** Puts the thumb of a switch that is on at the on side, once the screen is laid out. */
    public static void playSliderAnim(Activity activity, int sliderId) {
        View slider = activity.findViewById(sliderId);
        slider.setTranslationX(onOffset(slider));
    }
}
