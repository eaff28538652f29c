package com.renvozo.library.util.ui;

import android.view.View;
import android.view.ViewGroup;

public class ViewGroupUtils {
    /**
     * Enables or disables every view inside the group, at any depth.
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
