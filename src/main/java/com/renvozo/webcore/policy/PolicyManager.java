/*
 * Keeps process-wide statics for the core policy. init stores the application context and builds
 * the CorePrefs over it. getExecutor lazily makes one single-thread executor that policy work
 * shares.
 */
package com.renvozo.webcore.policy;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Holds the application context, the stored core policy and the thread that fetches it.
 */
public class PolicyManager {
    private static Context appContext;
    private static CorePrefs prefs;
    private static ExecutorService executor;

    public static synchronized void init(Context context) {
        // The application context is kept, so the static field does not hold on to whatever
        // Activity was passed in.
        appContext = context.getApplicationContext();
        prefs = new CorePrefs(appContext);
    }

    /**
     * Null until init.
     */
    public static CorePrefs getPrefs() {
        return prefs;
    }

    public static Context getAppContext() {
        // Null until init, like the prefs.
        return appContext;
    }

    public static synchronized ExecutorService getExecutor() {
        // Synchronized, so concurrent first callers get the same executor; its tasks then run one
        // at a time in submission order.
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }
}
