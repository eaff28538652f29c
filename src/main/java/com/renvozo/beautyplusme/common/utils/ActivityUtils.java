package com.renvozo.beautyplusme.common.utils;

import android.app.Activity;

import com.renvozo.plusme.R;

/**
 * The transitions of the app's screens as they open and close.
 */
public class ActivityUtils {

    /** A screen opened over this one fades in. */
    public static void applyTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /** The next change of screen has no animation. */
    public static void setNoAnimation(Activity activity) {
        activity.overridePendingTransition(0, 0);
    }

    /** A closing screen slides out to the right over the one below. */
    public static void applyCloseTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.alpha_1_to_1, R.anim.slide_right_out);
    }

    public static void applyExitAnimation(Activity activity) {
        applyCloseTransition(activity);
    }

    public static void handleFinish(Activity activity) {
        applyCloseTransition(activity);
    }

    /** The album opens sliding in from the right. */
    public static void onAlbumOpened(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /** The camera fades in. */
    public static void onCameraOpened(Activity activity) {
        applyTransition(activity);
    }

    /** Leaving by the back key closes without the slide. */
    public static void recordBackPress(Activity activity) {
        setNoAnimation(activity);
    }

    /** Hides the soft keyboard that a closing screen may have left open. */
    public static void cleanUp(Activity activity) {
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null && activity.getWindow() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
    }
}
