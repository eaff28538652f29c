/*
 * Lazily creates one cached thread pool and runs background Runnables on it.
 */
package com.renvozo.beautyplusme.util.math;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static volatile Executor executor = null;

    /**
     * Double-checked locking on the volatile field creates the pool only once, even when first
     * calls race.
     */
    public static Executor getExecutor() {
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                if (executor == null) {
                    executor = Executors.newCachedThreadPool();
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable runnable) {
        getExecutor().execute(runnable);
    }
}
