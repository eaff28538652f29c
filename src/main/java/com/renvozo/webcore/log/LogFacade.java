/*
 * Static logging entry points that forward each call to the logger BaseLogger.getInstance returns
 * when this class is first initialized.
 */
package com.renvozo.webcore.log;

public class LogFacade {
	/**
	 * Each facade method adds exactly one stack frame before the logger, and AndroidLogger's fixed
	 * frame index relies on that.
	 */
	private final static BaseLogger delegate = BaseLogger.getInstance();

	public static void debug() {
        delegate.debug();
    }

	public static void debug(String format, Object... args) {
        delegate.debug(format, args);
    }

	public static void warn(Throwable throwable) {
        // With the empty format, the logged line holds only the caller tag, followed by the stack
        // trace.
        delegate.warn(throwable, "");
    }

	public static void warn(Throwable throwable, String format, Object... args) {
        delegate.warn(throwable, format, args);
    }

	public static void debug(Throwable throwable, String format, Object... args) {
        delegate.debug(throwable, format, args);
    }

	public static void info(Throwable throwable) {
        delegate.info(throwable, "");
    }

	public static void info() {
        delegate.info();
    }

	public static void info(String format, Object... args) {
        delegate.info(format, args);
    }

	public static void error(Throwable throwable) {
        delegate.error(throwable);
    }

	public static void error(Throwable throwable, String format, Object... args) {
        delegate.error(throwable, format, args);
	}

	public static void warn() {
        delegate.warn();
    }

	public static void warn(String format, Object... args) {
        delegate.warn(format, args);
    }

	public static void error(String format, Object... args) {
        delegate.error(format, args);
	}
}
