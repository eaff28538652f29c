package com.commsource.utils;

import android.content.Context;
import android.widget.Toast;
import android.view.Gravity;

public class ToastUtils {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int textId) {
        show(context, context.getString(textId));
    }

    public static void showShort(Context context, int textId) {
        show(context, textId);
    }

    public static void showShortToast(Context context, int textId) {
        show(context, textId);
    }

    /**
     * Shows the text yOffset pixels above the bottom.
     */
    public static void showToast(Context context, String text, int yOffset) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        toast.show();
    }
}
