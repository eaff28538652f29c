package com.renvozo.library.util.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * View tree helpers.
 */
public class ViewGroupUtils {

    /**
     * Enables or disables every view below group.
     */
    public static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }
}
