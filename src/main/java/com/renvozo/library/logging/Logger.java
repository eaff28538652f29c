/*
 * Static entry point for logging: every logging call goes through one shared LogHelper, which
 * writes to a delegate that forwards to the current default EventLogger, a logcat writer unless
 * replaced. Because the delegate looks up the default logger on each call, setLogger takes effect
 * at once for the shared helper and for any helper joined through attachHelper, without
 * re-attaching. Levels are read and set on the current default logger directly.
 */
package com.renvozo.library.logging;

import com.renvozo.library.camera.stats.EventLogger;

public class Logger {
    /**
     * Levels rise from verbose (0) to fatal (5); LEVEL_OFF (6) is above every level, so a
     * threshold set to it suppresses all output from the logcat logger.
     */
    public static final int LEVEL_DEBUG = 1;
    public static final int LEVEL_ERROR = 4;
    public static final int LEVEL_FATAL = 5;
    public static final int LEVEL_INFO = 2;
    public static final int LEVEL_OFF = 6;
    public static final int LEVEL_VERBOSE = 0;
    public static final int LEVEL_WARN = 3;
    private static EventLogger sDefaultLogger = new LogcatLogger();
    /**
     * The delegate holds no state and reads sDefaultLogger on every call, so that field must not
     * be null when a message is logged.
     */
    private static EventLogger sDelegateLogger = new EventLogger() {
        @Override
        public int getLevel() {
            return Logger.sDefaultLogger.getLevel();
        }

        @Override
        public void setLevel(int level) {
            Logger.sDefaultLogger.setLevel(level);
        }

        @Override
        public void verbose(String tag, String message) {
            Logger.sDefaultLogger.verbose(tag, message);
        }

        @Override
        public void info(String tag, String message) {
            Logger.sDefaultLogger.info(tag, message);
        }

        @Override
        public void debug(String tag, String message) {
            Logger.sDefaultLogger.debug(tag, message);
        }

        @Override
        public void warn(String tag, String message) {
            Logger.sDefaultLogger.warn(tag, message);
        }

        @Override
        public void error(String tag, String message) {
            Logger.sDefaultLogger.error(tag, message);
        }

        @Override
        public void fatal(String tag, String message) {
            Logger.sDefaultLogger.fatal(tag, message);
        }
    };
    /**
     * Static fields initialize in textual order, so this line must stay below sDelegateLogger;
     * moved above it, the helper would get null and drop every message.
     */
    private static LogHelper sHelper = new LogHelper(sDelegateLogger);

    public static EventLogger getLogger() {
        return sDefaultLogger;
    }

    /**
     * Replaces the target for all routed helpers; the new logger's own level applies, since the
     * level belongs to the logger and is not carried over.
     */
    public static void setLogger(EventLogger logger) {
        sDefaultLogger = logger;
    }

    public static int getLevel() {
        return sDefaultLogger.getLevel();
    }

    public static void setLevel(int level) {
        sDefaultLogger.setLevel(level);
    }

    public static void verbose(Throwable e) {
        sHelper.verbose(e);
    }

    public static void info(Throwable e) {
        sHelper.info(e);
    }

    public static void debug(Throwable e) {
        sHelper.debug(e);
    }

    public static void warn(Throwable e) {
        sHelper.warn(e);
    }

    public static void error(Throwable e) {
        sHelper.error(e);
    }

    public static void fatal(Throwable e) {
        sHelper.fatal(e);
    }

    public static void verbose(String message, Throwable e) {
        sHelper.verbose(message, e);
    }

    public static void info(String message, Throwable e) {
        sHelper.info(message, e);
    }

    public static void debug(String message, Throwable e) {
        sHelper.debug(message, e);
    }

    public static void warn(String message, Throwable e) {
        sHelper.warn(message, e);
    }

    public static void error(String message, Throwable e) {
        sHelper.error(message, e);
    }

    public static void fatal(String message, Throwable e) {
        sHelper.fatal(message, e);
    }

    /**
     * Message-only forms go through the helper's shifted mapping, so info logs at the verbose
     * level and fatal at the error level.
     */
    public static void info(String message) {
        sHelper.info(message);
    }

    public static void debug(String message) {
        sHelper.debug(message);
    }

    public static void warn(String message) {
        sHelper.warn(message);
    }

    public static void error(String message) {
        sHelper.error(message);
    }

    public static void fatal(String message) {
        sHelper.fatal(message);
    }

    public static void verbose(String tag, String message) {
        sHelper.verbose(tag, message);
    }

    public static void info(String tag, String message) {
        sHelper.info(tag, message);
    }

    public static void debug(String tag, String message) {
        sHelper.debug(tag, message);
    }

    public static void warn(String tag, String message) {
        sHelper.warn(tag, message);
    }

    public static void error(String tag, String message) {
        sHelper.error(tag, message);
    }

    public static void fatal(String tag, String message) {
        sHelper.fatal(tag, message);
    }

    public static void verbose(String tag, String message, Throwable e) {
        sHelper.verbose(tag, message, e);
    }

    public static void info(String tag, String message, Throwable e) {
        sHelper.info(tag, message, e);
    }

    public static void debug(String tag, String message, Throwable e) {
        sHelper.debug(tag, message, e);
    }

    public static void warn(String tag, String message, Throwable e) {
        sHelper.warn(tag, message, e);
    }

    public static void error(String tag, String message, Throwable e) {
        sHelper.error(tag, message, e);
    }

    public static void fatal(String tag, String message, Throwable e) {
        sHelper.fatal(tag, message, e);
    }

    /**
     * The only static message-only form that logs at the fatal level.
     */
    public static void wtf(String message) {
        sHelper.wtf(message);
    }

    public static String getTag() {
        return sHelper.getTag();
    }

    /**
     * Changes the tag used by every static call that does not pass one.
     */
    public static void setTag(String tag) {
        sHelper.setTag(tag);
    }

    /**
     * Points the given helper at the shared delegate so its output follows the default logger; a
     * null helper is ignored.
     */
    public static void attachHelper(LogHelper helper) {
        if (helper != null) {
            helper.setLogger(sDelegateLogger);
        }
    }

    /**
     * Clearing the helper's logger makes it drop everything until it is attached again.
     */
    public static void detachHelper(LogHelper helper) {
        if (helper != null) {
            helper.setLogger(null);
        }
    }
}
