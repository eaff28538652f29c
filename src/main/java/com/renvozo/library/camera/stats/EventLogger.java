/*
 * Declares a pluggable log sink: seven integer level constants from LEVEL_0 to LEVEL_6, a readable
 * and settable current level, and six severity methods from verbose to fatal, each taking a tag
 * and a message.
 */
package com.renvozo.library.camera.stats;

public interface EventLogger {
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;

    int getLevel();

    void setLevel(int level);

    void verbose(String tag, String message);

    void debug(String tag, String message);

    void info(String tag, String message);

    void warn(String tag, String message);

    void error(String tag, String message);

    void fatal(String tag, String message);
}
