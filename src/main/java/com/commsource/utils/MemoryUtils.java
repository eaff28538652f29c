package com.commsource.utils;

/**
 * Memory figures of this process.
 */
public class MemoryUtils {

    /**
     * The heap still available, in KB.
     */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory())) / 1024;
    }
}
