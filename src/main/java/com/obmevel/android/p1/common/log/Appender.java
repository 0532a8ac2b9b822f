package com.obmevel.android.p1.common.log;

/**
 * Where LogFacader writes: logcat, a file, or several (MultiAppender).
 */
public interface Appender {

    void writeLogMessage(String tag, String level, String message);

    void writeLogMessage(String tag, String level, String message, Throwable throwable);

    void close();

    void setLogLevel(int level);
}
