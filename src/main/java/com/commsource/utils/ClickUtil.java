package com.commsource.utils;

import android.os.SystemClock;

/**
 * Tells a tap that comes too soon after the last one, so it can be dropped.
 */
public class ClickUtil {
    private static final long DEFAULT_INTERVAL = 300L;
    private static long lastClickTime;

    /** True when this call comes within interval ms of the last one that was let through. */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    public static boolean isFastDoubleClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }
}
