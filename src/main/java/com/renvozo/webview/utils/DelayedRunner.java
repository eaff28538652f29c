/*
 * Posts tasks to one shared Handler on the main looper, at once or after a delay in milliseconds,
 * so any thread can schedule main-thread work.
 */
package com.renvozo.webview.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs tasks on the main thread.
 */
public class DelayedRunner {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable task) {
        handler.post(task);
    }

    public static void post(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
