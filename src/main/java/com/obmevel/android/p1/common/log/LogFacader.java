/*
 * Level filter in front of a single Appender. Each public debug/info/warn/error/trace call goes to
 * a private writeLogMessage, which drops messages above the configured level, prefixes the process
 * and thread ids, converts the level to its name and hands the result to the appender. Overloads
 * taking an Object use that object's runtime class name as the tag. setAppender and setLogLevel
 * keep the appender's level in step with the facade's, and an exception thrown while appending is
 * caught and reported to logcat instead of reaching the caller.
 */
package com.obmevel.android.p1.common.log;

import android.os.Process;
import android.util.Log;

public class LogFacader {
    /**
     * Lower numbers are more severe, the reverse of android.util.Log. A message passes when its
     * level is less than or equal to the configured one.
     */
    public static final int DEBUG = 3;
    public static final int ERROR = 0;
    public static final int INFO = 2;
    public static final int TRACE = 4;
    public static final int WARN = 1;
    private Appender appender = null;
    /**
     * The default DEBUG lets everything through except TRACE.
     */
    private int level = DEBUG;

    /**
     * With this.level set to INFO (2), ERROR, WARN and INFO pass, while DEBUG (3) is dropped
     * before the appender is touched. The appender is read once into a local, so a concurrent
     * setAppender cannot swap it between the null check and the call.
     */
    private void writeLogMessage(String tag, int level, String message) {
        if (level <= this.level) {
            try {
                Appender appender = this.appender;
                if (appender != null) {
                    appender.writeLogMessage(tag, stringOf(level), "[" + Process.myPid() + " " + Process.myTid() + "] " + message);
                }
            } catch (Throwable throwable) {
                // The Throwable is created here, so frame 1 of its stack is the public method that
                // called writeLogMessage, giving a tag such as "...LogFacader$error".
                Log.e(getCaller(new Throwable()), "[" + tag + "][" + level + "][" + message + "] log failed(" + throwable.getClass().getSimpleName() + "): " + throwable.getMessage());
            }
        }
    }

    public void debug(String tag, String message) {
        writeLogMessage(tag, DEBUG, message);
    }

    /**
     * object must not be null: getClass() runs before writeLogMessage's try block, so a null
     * throws to the caller.
     */
    public void error(Object object, String message) {
        writeLogMessage(object.getClass().getName(), ERROR, message);
    }

    public void info(Object object, String message) {
        writeLogMessage(object.getClass().getName(), INFO, message);
    }

    public void trace(Object object, String message) {
        writeLogMessage(object.getClass().getName(), TRACE, message);
    }

    public void warn(Object object, String message) {
        writeLogMessage(object.getClass().getName(), WARN, message);
    }

    public void debug(Object object, String message) {
        writeLogMessage(object.getClass().getName(), DEBUG, message);
    }

    public void error(String tag, String message) {
        writeLogMessage(tag, ERROR, message);
    }

    public void info(String tag, String message) {
        writeLogMessage(tag, INFO, message);
    }

    public void trace(String tag, String message) {
        writeLogMessage(tag, TRACE, message);
    }

    public void warn(String tag, String message) {
        writeLogMessage(tag, WARN, message);
    }

    public void error(Object object, String message, Throwable throwable) {
        writeLogMessage(object.getClass().getName(), ERROR, message, throwable);
    }

    public void error(String tag, String message, Throwable throwable) {
        writeLogMessage(tag, ERROR, message, throwable);
    }

    private void writeLogMessage(String tag, int level, String message, Throwable throwable) {
        if (level <= this.level) {
            try {
                Appender appender = this.appender;
                if (appender != null) {
                    appender.writeLogMessage(tag, stringOf(level), "[" + Process.myPid() + " " + Process.myTid() + "] " + message, throwable);
                }
            } catch (Throwable throwable2) {
                Log.e(getCaller(new Throwable()), "[" + tag + "][" + level + "][" + message + "] log failed(" + throwable2.getClass().getSimpleName() + "): " + throwable2.getMessage());
            }
        }
    }

    /**
     * Returns "Unknown Caller" when the trace has fewer than two frames.
     */
    private String getCaller(Throwable throwable) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        String caller = "Unknown Caller";
        if (stackTrace != null && stackTrace.length > 1) {
            caller = stackTrace[1].getClassName() + "$" + stackTrace[1].getMethodName();
        }
        return caller;
    }

    /**
     * Values outside 0..4 become "UNKNOWN".
     */
    private String stringOf(int level) {
        switch (level) {
            case ERROR:
                return "ERROR";
            case WARN:
                return "WARN";
            case INFO:
                return "INFO";
            case DEBUG:
                return "DEBUG";
            case TRACE:
                return "TRACE";
            default:
                return "UNKNOWN";
        }
    }

    public Appender getAppender() {
        return this.appender;
    }

    public int getLogLevel() {
        return this.level;
    }

    /**
     * The new appender gets the facade's current level at once, so it filters consistently even if
     * setLogLevel is never called. Returns this for chaining.
     */
    public synchronized LogFacader setAppender(Appender appender) {
        this.appender = appender;
        if (appender != null) {
            appender.setLogLevel(this.level);
        }
        return this;
    }

    /**
     * Forwards the new level to the current appender, if there is one.
     */
    public synchronized LogFacader setLogLevel(int level) {
        this.level = level;
        Appender appender = this.appender;
        if (appender != null) {
            appender.setLogLevel(level);
        }
        return this;
    }
}
