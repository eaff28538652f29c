/*
 * Keeps the last Toast in a static field. Every public method funnels into the private show, which
 * drops a null context or null text, cancels the previous toast, builds a new one on the
 * application context, and sets gravity only when it is nonzero. Resource-id variants resolve
 * their text through text, which yields null for a null context so nothing is shown. Most public
 * names are aliases that share the same duration and placement.
 */
package com.commsource.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;
import android.view.Gravity;

/**
 * Shows one toast at a time: a new message cancels the one on screen.
 */
public class ToastUtils {
    /**
     * Only the most recent toast is kept; cancelToast reads it and reset clears it.
     */
    private static Toast sToast;

    /**
     * Toast.makeText needs a thread with a Looper, so callers normally use the main thread.
     */
    private static void show(Context context, CharSequence text, int duration, int gravity, int x, int y) {
        if (context == null || text == null) {
            return;
        }
        cancelToast();
        // The application context keeps the static toast from holding on to a short-lived screen.
        sToast = Toast.makeText(context.getApplicationContext(), text, duration);
        // Zero means the platform's default position is kept, and x and y are then unused.
        if (gravity != 0) {
            sToast.setGravity(gravity, x, y);
        }
        sToast.show();
    }

    private static String text(Context context, int resId) {
        return context == null ? null : context.getString(resId);
    }

    public static void showToast(Context context, int resId) {
        showToast(context, text(context, resId));
    }

    public static void showToast(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, 0, 0, 0);
    }

    /** Shows the text near the bottom, raised by yOffset pixels. */
    public static void showToast(Context context, String text, int yOffset) {
        show(context, text, Toast.LENGTH_SHORT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

    /**
     * Same path as the short forms, with only the duration changed to LENGTH_LONG.
     */
    public static void showLong(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_LONG, 0, 0, 0);
    }

    public static void showCenter(Context context, int resId) {
        show(context, text(context, resId), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
    }

    public static void showError(Context context, int resId) {
        showCenter(context, resId);
    }

    public static void showErrorToast(Context context, int resId) {
        showCenter(context, resId);
    }

    public static void showTip(Context context, int resId) {
        showCenter(context, resId);
    }

    /** Shows the text at the top, topOffset pixels down. */
    public static void showTip(Context context, String text, int topOffset) {
        show(context, text, Toast.LENGTH_SHORT, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, topOffset);
    }

    /** Shows the text offset from the centre by x and y pixels. */
    public static void showToastAt(Context context, String text, int x, int y) {
        show(context, text, Toast.LENGTH_SHORT, Gravity.CENTER, x, y);
    }

    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
    }

    /** Cancels the toast and lets it go, as the app closes. */
    public static void reset() {
        cancelToast();
        // Dropping the reference lets the cancelled toast and its view be collected.
        sToast = null;
    }
}
