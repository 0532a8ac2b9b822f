/*
 * Appender that forwards every message, level change and close to a list of child appenders, in
 * the order they were added. An exception from one child stops delivery to the children after it
 * for that call.
 */
package com.obmevel.android.p1.common.log;

import java.util.Vector;

public class MultiAppender implements Appender {
    /**
     * Duplicates are allowed, and an appender added twice receives each message twice.
     */
    private Vector<Appender> mAppenderList = new Vector<>();

    @Override
    public void writeLogMessage(String tag, String level, String message) {
        for (int i = 0; i < this.mAppenderList.size(); i++) {
            this.mAppenderList.elementAt(i).writeLogMessage(tag, level, message);
        }
    }

    @Override
    public void writeLogMessage(String tag, String level, String message, Throwable throwable) {
        for (int i = 0; i < this.mAppenderList.size(); i++) {
            this.mAppenderList.elementAt(i).writeLogMessage(tag, level, message, throwable);
        }
    }

    public void addAppender(Appender appender) {
        this.mAppenderList.addElement(appender);
    }

    /**
     * Clears the list after closing, so a closed instance forwards nothing until new appenders are
     * added.
     */
    @Override
    public void close() {
        for (int i = 0; i < this.mAppenderList.size(); i++) {
            this.mAppenderList.elementAt(i).close();
        }
        this.mAppenderList.clear();
    }

    public int getAppenderCount() {
        return this.mAppenderList.size();
    }

    public void removeAllAppenders() {
        this.mAppenderList.removeAllElements();
    }

    /**
     * Removes only the first occurrence and reports whether one was found.
     */
    public boolean removeAppender(Appender appender) {
        return this.mAppenderList.removeElement(appender);
    }

    @Override
    public void setLogLevel(int level) {
        for (int i = 0; i < this.mAppenderList.size(); i++) {
            this.mAppenderList.elementAt(i).setLogLevel(level);
        }
    }
}
