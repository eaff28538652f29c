/*
 * Formats log calls and forwards them to a pluggable EventLogger, adding a default tag when none
 * is given. Every logging overload funnels into one of six three-argument methods, one per level,
 * which replace a null message with "noMsg", append the throwable's stack trace after a newline
 * and pass the text on. With no logger set, calls return without doing anything. Logger attaches
 * and detaches helpers by swapping this logger.
 */
package com.renvozo.library.logging;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvozo.library.camera.stats.EventLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper {
    /**
     * Null until set; while null every log call is dropped.
     */
    private EventLogger mLogger = null;
    private String mTag = "Meitu";

    public LogHelper(EventLogger logger) {
        setLogger(logger);
    }

    public LogHelper() {
    }

    /**
     * Renders the full stack trace into an in-memory buffer that starts at 256 characters and
     * grows as needed, and returns it as text.
     */
    private String formatStackTrace(Throwable e) {
        StringWriter stringWriter = new StringWriter(256);
        PrintWriter printWriter = new PrintWriter(stringWriter, false);
        ThrowableExtension.printStackTrace(e, printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * Resolves to verbose(String, Throwable) with the tag as the message, so the output is the tag
     * text, a newline, then the stack trace; the other throwable-only methods trace the same way.
     */
    public void verbose(Throwable e) {
        verbose(this.mTag, e);
    }

    public void info(Throwable e) {
        info(this.mTag, e);
    }

    public void debug(Throwable e) {
        debug(this.mTag, e);
    }

    public void warn(Throwable e) {
        warn(this.mTag, e);
    }

    public void error(Throwable e) {
        error(this.mTag, e);
    }

    public void fatal(Throwable e) {
        fatal(this.mTag, e);
    }

    /**
     * The message is logged under the helper's current tag, which setTag can change at any time.
     */
    public void verbose(String message, Throwable e) {
        verbose(this.mTag, message, e);
    }

    public void info(String message, Throwable e) {
        info(this.mTag, message, e);
    }

    public void debug(String message, Throwable e) {
        debug(this.mTag, message, e);
    }

    public void warn(String message, Throwable e) {
        warn(this.mTag, message, e);
    }

    public void error(String message, Throwable e) {
        error(this.mTag, message, e);
    }

    public void fatal(String message, Throwable e) {
        fatal(this.mTag, message, e);
    }

    // Message-only variants log with the default tag one level below their name.
    public void info(String message) {
        verbose(this.mTag, message);
    }

    public void debug(String message) {
        info(this.mTag, message);
    }

    public void warn(String message) {
        debug(this.mTag, message);
    }

    public void error(String message) {
        warn(this.mTag, message);
    }

    public void fatal(String message) {
        error(this.mTag, message);
    }

    /**
     * wtf is the only message-only form here that reaches the fatal level.
     */
    public void wtf(String message) {
        fatal(this.mTag, message);
    }

    /**
     * Two-argument forms pass a null throwable, so no stack trace is appended.
     */
    public void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    public void info(String tag, String message) {
        info(tag, message, null);
    }

    public void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public void warn(String tag, String message) {
        warn(tag, message, null);
    }

    public void error(String tag, String message) {
        error(tag, message, null);
    }

    public void fatal(String tag, String message) {
        fatal(tag, message, null);
    }

    /**
     * Example: verbose("Cam", null, null) sends "noMsg" under tag "Cam"; with a throwable the text
     * becomes the message, a newline and the trace. The tag is passed on as given, even if null.
     */
    public void verbose(String tag, String message, Throwable e) {
        if (message == null) {
            message = "noMsg";
        }
        if (this.mLogger != null) {
            if (e == null) {
                this.mLogger.verbose(tag, message);
            } else {
                this.mLogger.verbose(tag, message + "\n" + formatStackTrace(e));
            }
        }
    }

    public void info(String tag, String message, Throwable e) {
        if (message == null) {
            message = "noMsg";
        }
        if (this.mLogger != null) {
            if (e == null) {
                this.mLogger.info(tag, message);
            } else {
                this.mLogger.info(tag, message + "\n" + formatStackTrace(e));
            }
        }
    }

    public void debug(String tag, String message, Throwable e) {
        if (message == null) {
            message = "noMsg";
        }
        if (this.mLogger != null) {
            if (e == null) {
                this.mLogger.debug(tag, message);
            } else {
                this.mLogger.debug(tag, message + "\n" + formatStackTrace(e));
            }
        }
    }

    public void warn(String tag, String message, Throwable e) {
        if (message == null) {
            message = "noMsg";
        }
        if (this.mLogger != null) {
            if (e == null) {
                this.mLogger.warn(tag, message);
            } else {
                this.mLogger.warn(tag, message + "\n" + formatStackTrace(e));
            }
        }
    }

    public void error(String tag, String message, Throwable e) {
        if (message == null) {
            message = "noMsg";
        }
        if (this.mLogger != null) {
            if (e == null) {
                this.mLogger.error(tag, message);
            } else {
                this.mLogger.error(tag, message + "\n" + formatStackTrace(e));
            }
        }
    }

    public void fatal(String tag, String message, Throwable e) {
        if (message == null) {
            message = "noMsg";
        }
        if (this.mLogger != null) {
            if (e == null) {
                this.mLogger.fatal(tag, message);
            } else {
                this.mLogger.fatal(tag, message + "\n" + formatStackTrace(e));
            }
        }
    }

    public String getTag() {
        return this.mTag;
    }

    /**
     * Affects only calls that omit a tag; calls passing a tag ignore it.
     */
    public void setTag(String tag) {
        this.mTag = tag;
    }

    /**
     * Passing null silences this helper, which is what Logger.detachHelper does.
     */
    public void setLogger(EventLogger logger) {
        this.mLogger = logger;
    }
}
