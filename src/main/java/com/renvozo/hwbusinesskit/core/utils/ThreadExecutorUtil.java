package com.renvozo.hwbusinesskit.core.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the SDK's background work, one task after another in the order given.
 */
public class ThreadExecutorUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "hw-business");
        thread.setDaemon(true);
        return thread;
    });

    public static void executeTask(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
