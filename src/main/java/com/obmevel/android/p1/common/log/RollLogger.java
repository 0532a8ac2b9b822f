/*
 * Static front end to a shared LogFacader that writes to both logcat and a size-limited file. init
 * builds the facade once; before init or after close, every logging call does nothing because the
 * facade is null. The d/i/w/e methods put "[tag] " in front of the message and pass mTag as the
 * facade's tag. A failure inside logging is reported to logcat and never thrown.
 */
package com.obmevel.android.p1.common.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class RollLogger {

    /**
     * Makes repeated init calls keep the first configuration; close resets it.
     */
    private static volatile boolean mInited = false;

    private static volatile LogFacader mLogFacader = null;

    private static volatile String mTag = "";

    public static void e(String tag, String msg) {
        try {
            if (null != mLogFacader) {
                mLogFacader.error(mTag, "[" + tag + "] " + msg);
            }
        } catch (Throwable ex) {
            Log.e("RollLogger", "loge failed: " + ex);
        }
    }

    public synchronized static void init(Context context, String filename) {
        init(context, filename, LogFacader.DEBUG);
    }

    /**
     * The file sits in a "log" folder beside the external files directory: if that directory is
     * /x/files and filename is a.log, output goes to /x/log/a.log. If the folder cannot be made,
     * or anything throws, mInited stays false and a later init can retry. The file appender gets a
     * 1048576-byte (1 MiB) size limit and a roll count of 5. level uses LogFacader's scale, where
     * lower is more severe.
     */
    public synchronized static void init(Context context, String filename,
                                         int level) {
        if (!mInited) {
            String logFile = null;
            try {
                logFile = context.getExternalFilesDir(null).getParent()
                        + "/log/" + filename;
                File parentFile = new File(logFile).getParentFile();
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs()) {
                        Log.w("RollLogger", "[" + logFile + "] mkdirs failed");
                        return;
                    }
                }
                AndroidLogAppender androidlog = new AndroidLogAppender();
                FileAppender filelog = new FileAppender(logFile);
                filelog.setMaxFileSize(1048576);
                filelog.setMaxRollCount(5);
                MultiAppender appender = new MultiAppender();
                appender.addAppender(androidlog);
                appender.addAppender(filelog);
                mLogFacader = new LogFacader();
                // setAppender first hands the default DEBUG to the appenders, then setLogLevel
                // replaces it with level on both the facade and its appenders.
                mLogFacader.setAppender(appender).setLogLevel(level);
                mInited = true;
                Log.i("RollLogger", "[" + logFile + "] init file logger ...");
            } catch (Throwable throwable) {
                Log.w("RollLogger", "[" + logFile + "] init file logger failed: " + throwable);
            }
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        try {
            if (null != mLogFacader) {
                mLogFacader.error(mTag, "[" + tag + "] " + msg, e);
            }
        } catch (Throwable ex) {
            Log.e("RollLogger", "loge failed: " + ex);
        }
    }

    /**
     * Closes the whole appender chain and clears the facade, so a later init can build a new one.
     */
    public synchronized static void close() {
        if (mInited) {
            Log.i("RollLogger", "close file logger ...");
            try {
                if (null != mLogFacader) {
                    mLogFacader.getAppender().close();
                    mLogFacader = null;
                }
            } catch (Throwable ex) {
                Log.e("RollLogger", "close failed: " + ex);
            }
            mInited = false;
        }
    }

    public static void d(String tag, String msg) {
        try {
            if (null != mLogFacader) {
                mLogFacader.debug(mTag, "[" + tag + "] " + msg);
            }
        } catch (Throwable ex) {
            Log.e("RollLogger", "logd failed: " + ex);
        }
    }

    public static void i(String tag, String msg) {
        try {
            if (null != mLogFacader) {
                mLogFacader.info(mTag, "[" + tag + "] " + msg);
            }
        } catch (Throwable ex) {
            Log.e("RollLogger", "logi failed: " + ex);
        }
    }

    public static boolean isInited() {
        return mInited;
    }

    /**
     * Has no effect before init.
     */
    public static void setLevel(int level) {
        try {
            if (null != mLogFacader) {
                mLogFacader.setLogLevel(level);
            }
        } catch (Throwable ex) {
            Log.e("RollLogger", "[" + level + "] set level failed: " + ex);
        }
    }

    public static void setTag(String tag) {
        Log.i("RollLogger", "[" + mTag + "] set log tag to " + tag);
        mTag = tag;
    }

    public static void w(String tag, String msg) {
        try {
            if (null != mLogFacader) {
                mLogFacader.warn(mTag, "[" + tag + "] " + msg);
            }
        } catch (Throwable ex) {
            Log.e("RollLogger", "logw failed: " + ex);
        }
    }

}
