/*
 * Writes log messages to Android logcat, dropping any whose level is below the configured
 * threshold.
 */
package com.renvozo.library.logging;

import android.util.Log;

import com.renvozo.library.camera.stats.EventLogger;

public class LogcatLogger implements EventLogger {
    /**
     * Defaults to the lowest level, so every message is written until setLevel raises it.
     */
    private int mLevel = Logger.LEVEL_VERBOSE;

    @Override
    public int getLevel() {
        return this.mLevel;
    }

    @Override
    public void setLevel(int level) {
        this.mLevel = level;
    }

    @Override
    public void verbose(String tag, String message) {
        // A message passes when the threshold is at most its level; with the threshold at
        // LEVEL_WARN (3), verbose (0) is dropped while error (4) is written, and LEVEL_OFF (6)
        // drops all.
        if (this.mLevel <= Logger.LEVEL_VERBOSE) {
            Log.v(tag, message);
        }
    }

    @Override
    public void info(String tag, String message) {
        if (this.mLevel <= Logger.LEVEL_INFO) {
            Log.i(tag, message);
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (this.mLevel <= Logger.LEVEL_DEBUG) {
            Log.d(tag, message);
        }
    }

    @Override
    public void warn(String tag, String message) {
        if (this.mLevel <= Logger.LEVEL_WARN) {
            Log.w(tag, message);
        }
    }

    @Override
    public void error(String tag, String message) {
        if (this.mLevel <= Logger.LEVEL_ERROR) {
            Log.e(tag, message);
        }
    }

    @Override
    public void fatal(String tag, String message) {
        // Fatal has no separate logcat call here, so it is written as an error.
        if (this.mLevel <= Logger.LEVEL_FATAL) {
            Log.e(tag, message);
        }
    }
}
