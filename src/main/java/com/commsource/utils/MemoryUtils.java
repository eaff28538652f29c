package com.commsource.utils;

import android.os.Environment;
import android.os.StatFs;

public class MemoryUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** True when external storage has at least sizeMb megabytes free. */
    public static boolean hasEnoughSpace(long sizeMb) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes() >= sizeMb * 1024 * 1024;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Memory the heap can still grow into, in KB. */
    public static long getAvailableMemory() {
        Runtime runtime = Runtime.getRuntime();
        return (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 1024;
    }
}
