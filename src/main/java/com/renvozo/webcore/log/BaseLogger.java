/*
 * Holds the process-wide enabled flag and the single logger that LogFacade uses; logging stays off
 * until setEnabled(true) is called.
 */
package com.renvozo.webcore.log;

public abstract class BaseLogger {
	/**
	 * Static and volatile, so one call to setEnabled switches logging for every thread and every
	 * logger.
	 */
	protected volatile static boolean enabled;
	private static BaseLogger instance;

	static {
		enabled = false;
	}

	public static boolean setEnabled(boolean value) {
		enabled = value;

		return enabled;
	}

	public static BaseLogger getInstance() {
		if (instance == null) {
            // Created as an AndroidLogger on the first call and returned again on later calls.
            instance = new AndroidLogger();
		}
		return instance;
	}

	public abstract void debug();

	public abstract void debug(String format, Object... args);

	public abstract void error(Throwable throwable);

	public abstract void debug(Throwable throwable, String format, Object... args);

	public abstract void info(Throwable throwable, String format, Object... args);

	public abstract void warn(Throwable throwable, String format, Object... args);

	public abstract void info();

	public abstract void info(String format, Object... args);

	public abstract void error(Throwable throwable, String format, Object... args);

	public abstract void warn();

	public abstract void warn(String format, Object... args);

	public abstract void error(String format, Object... args);
}
