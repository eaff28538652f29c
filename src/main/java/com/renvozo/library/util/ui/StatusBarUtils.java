package com.renvozo.library.util.ui;

import android.os.Build;
import android.view.View;

public class StatusBarUtils {
    /**
     * A light status bar takes dark icons so they stay readable.
     */
    public static void setStatusBarLight(View decorView, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}
