/*
 * Funnels the app's logging through one class of static aliases, and each method hands its
 * arguments to one Logger call, so the method name picks the level. trace goes to verbose; log,
 * print, d and both debug forms go to debug; info goes to info; the w forms go to warn; the e
 * forms, error and the five Throwable helpers go to error.
 */
package com.renvozo.library.util.Debug;

import com.renvozo.library.logging.Logger;

/**
 * The app's debug log: every call goes to {@link Logger}, which writes to logcat.
 */
public class Debug {
    public static void log(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void print(String tag, String message) {
        Logger.debug(tag, message);
    }

    /**
     * The only alias here that logs at verbose rather than debug.
     */
    public static void trace(String tag, String message) {
        Logger.verbose(tag, message);
    }

    public static void d(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void debug(String message) {
        Logger.debug(message);
    }

    public static void debug(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void info(String message) {
        Logger.info(message);
    }

    public static void w(String message) {
        Logger.warn(message);
    }

    public static void w(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void w(Throwable e) {
        Logger.warn(e);
    }

    public static void e(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void e(Throwable e) {
        Logger.error(e);
    }

    /**
     * Passes null in the message slot, so only the tag and the throwable reach Logger.
     */
    public static void error(String tag, Throwable e) {
        Logger.error(tag, null, e);
    }

    public static void logError(Throwable e) {
        Logger.error(e);
    }

    public static void logException(Throwable e) {
        Logger.error(e);
    }

    public static void logThrowable(Throwable e) {
        Logger.error(e);
    }

    public static void printThrowable(Throwable e) {
        Logger.error(e);
    }

    public static void printStackTrace(Throwable e) {
        Logger.error(e);
    }
}
