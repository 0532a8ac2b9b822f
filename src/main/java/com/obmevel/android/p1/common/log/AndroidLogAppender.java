/*
 * Maps the level text to a logcat priority and prints the message, adding the throwable's stack
 * trace in the second variant. close and setLogLevel do nothing, so this appender prints every
 * message it receives.
 */
package com.obmevel.android.p1.common.log;

import android.util.Log;

/**
 * Writes to logcat at the priority named by LogFacader's level text.
 */
public class AndroidLogAppender implements Appender {

    @Override
    public void writeLogMessage(String tag, String level, String message) {
        Log.println(priorityOf(level), tag, message);
    }

    @Override
    public void writeLogMessage(String tag, String level, String message, Throwable throwable) {
        Log.println(priorityOf(level), tag, message + "\n" + StackTracePrinter.getStackTrace(throwable));
    }

    @Override
    public void close() {
    }

    @Override
    public void setLogLevel(int level) {
    }

    /**
     * The match is exact and case-sensitive: "warn", "VERBOSE" or any other text falls through to
     * Log.VERBOSE.
     */
    private static int priorityOf(String level) {
        if ("ERROR".equals(level)) {
            return Log.ERROR;
        } else if ("WARN".equals(level)) {
            return Log.WARN;
        } else if ("INFO".equals(level)) {
            return Log.INFO;
        } else if ("DEBUG".equals(level)) {
            return Log.DEBUG;
        }
        return Log.VERBOSE;
    }
}
