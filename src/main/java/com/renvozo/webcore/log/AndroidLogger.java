/*
 * Writes log lines to Android logcat under one fixed tag, and starts each message with the
 * "Class#method" of the code that called LogFacade. Every public level method passes to one of two
 * log overloads. Each returns at once while the shared BaseLogger enabled flag is false; otherwise
 * it formats the message, and the Throwable overload also adds the stack trace.
 */
package com.renvozo.webcore.log;

import android.util.Log;

public class AndroidLogger extends BaseLogger {
	private static final String tag = "mtwebview";

	/**
	 * Keeps only the simple class name: "com.renvozo.webcore.proxy.ReflectUtil" becomes
	 * "ReflectUtil", and a name with no dot comes back unchanged.
	 */
	private String stripPackage(String className) {
		final int lastDot = className.lastIndexOf(".");
		if (lastDot != -1) {
			className = className.substring(lastDot + 1);
		}

		return className;
	}

	// Caller four frames up: the public log method's caller, past the facade.
	private String callerTag() {
		// Frame 0 is callerTag, 1 is log, 2 is this class's level method, 3 is the LogFacade
		// method and 4 is its caller, so the index depends on every call taking exactly that
		// route.
		final StackTraceElement element = new Throwable().getStackTrace()[4];
		return stripPackage(element.getClassName()) + "#" + element.getMethodName();
	}

	@Override
    public void debug() {
        this.log(Log.DEBUG, "");
    }

    protected void log(int level, String format, Object... args) {
		// This check comes before callerTag, so a disabled logger never builds a Throwable or
		// walks the stack.
		if (!enabled) {
			return;
		}

		// format goes through String.format, so a literal '%' must be written '%%' or formatting
		// throws; an empty format logs just "[Class#method] ".
		Log.println(level, tag, String.format("[%s] %s", callerTag(),
				String.format(format, args)));
	}

	@Override
    public void debug(String format, Object... args) {
        this.log(Log.DEBUG, format, args);
    }

	@Override
    public void error(Throwable throwable) {
        this.log(throwable, Log.ERROR, "error occurred.");
    }

    protected void log(Throwable throwable, int level, String format, Object... args) {
		if (!enabled) {
			return;
		}
		Log.println(level, tag, String.format("[%s] %s", callerTag(),
				String.format(format, args))
				+ '\n' + Log.getStackTraceString(throwable));
    }

	@Override
    public void debug(Throwable throwable, String format, Object... args) {
        this.log(throwable, Log.DEBUG, format, args);
    }

	@Override
    public void info(Throwable throwable, String format, Object... args) {
        this.log(throwable, Log.INFO, format, args);
    }

	@Override
    public void warn(Throwable throwable, String format, Object... args) {
        this.log(throwable, Log.WARN, format, args);
    }

	@Override
    public void info() {
        this.log(Log.INFO, "");
    }

	@Override
    public void info(String format, Object... args) {
        this.log(Log.INFO, format, args);
    }

	@Override
	public void error(Throwable throwable, String format, Object... args) {
        this.log(throwable, Log.ERROR, format, args);
	}

	@Override
    public void warn() {
        this.log( Log.WARN, "");
    }

	@Override
    public void warn(String format, Object... args) {
        this.log(Log.WARN, format, args);
    }

	@Override
    public void error(String format, Object... args) {
        this.log(Log.ERROR, format, args);
	}
}
