/*
 * Static Android logging helper with two paths: level-tagged logcat output and plain text files
 * kept under the app's external files directory. The public d/e/i/w methods funnel into the two
 * private logLevel overloads, which share the volatile enabled flag, the minimum level and the two
 * tag strings set by the setters. logF, writeLogCache, writeLogRewrite and readLog all resolve
 * their file through getExternalCacheDir, using the tag or title argument as the file name inside
 * a fixed "small/power" folder. setEnabled can fall back to isTestModel, which caches its answer
 * in fileFlag.
 */
package com.obmevel.android.p1.common.log;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LOG {

    /**
     * These values match the android.util.Log priority constants, so logLevel can compare them
     * directly with Log.VERBOSE and Log.ASSERT.
     */
    public static final int D = 3;
    public static final int E = 6;
    public static final int I = 4;
    public static final String CACHE_ROOT_DIR = "power";
    public static final int W = 5;
    private static volatile String mAppTag = "[SmartWall][AdxSdk]";
    private static volatile boolean mEnabled = true;
    /**
     * Minimum priority. It defaults to 0, which is below every Android priority, so no message is
     * raised until setLevel is called.
     */
    private static volatile int mLevel;
    private static volatile String mTag = "adx.plugin";


    /**
     * Messages below mLevel are not dropped but raised to it: with mLevel set to W (5), a d() call
     * with 3 is written through Log.w. A value that matches no branch, such as one above ASSERT,
     * falls through to Log.e. Each line uses mTag as the logcat tag and mAppTag, "[tag] " and the
     * message as the text.
     */
    private static void logLevel(int level, String tag, String msg) {
        if (!mEnabled) {
            return;
        }
        if (level < mLevel) {
            level = mLevel;
        }
        if (Log.VERBOSE == level) {
            Log.v(mTag, mAppTag + "[" + tag + "] " + msg);
        } else if (D == level) {
            Log.d(mTag, mAppTag + "[" + tag + "] " + msg);
        } else if (I == level) {
            Log.i(mTag, mAppTag + "[" + tag + "] " + msg);
        } else if (W == level) {
            Log.w(mTag, mAppTag + "[" + tag + "] " + msg);
        } else if (E == level) {
            Log.e(mTag, mAppTag + "[" + tag + "] " + msg);
        } else if (Log.ASSERT == level) {
            Log.wtf(mTag, mAppTag + "[" + tag + "] " + msg);
        } else {
            Log.e(mTag, mAppTag + "[" + tag + "] " + msg);
        }
    }

    public static void d(String tag, String msg) {
        logLevel(D, tag, msg);
    }

    public static void e(String tag, String msg) {
        logLevel(E, tag, msg);
    }

    public static void i(String tag, String msg) {
        logLevel(I, tag, msg);
    }

    public static void w(String tag, String msg) {
        logLevel(W, tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        logLevel(D, tag, msg, throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        logLevel(E, tag, msg, throwable);
    }

    public static void i(String tag, String msg, Throwable throwable) {
        logLevel(I, tag, msg, throwable);
    }

    public static void w(String tag, String msg, Throwable throwable) {
        logLevel(W, tag, msg, throwable);
    }

    /**
     * Uses the same promotion and dispatch as the three-argument overload, and hands the throwable
     * to logcat so its stack trace is printed.
     */
    private static void logLevel(int level, String tag, String msg, Throwable throwable) {
        if (!mEnabled) {
            return;
        }
        if (level < mLevel) {
            level = mLevel;
        }
        if (Log.VERBOSE == level) {
            Log.v(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        } else if (D == level) {
            Log.d(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        } else if (I == level) {
            Log.i(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        } else if (W == level) {
            Log.w(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        } else if (E == level) {
            Log.e(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        } else if (Log.ASSERT == level) {
            Log.wtf(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        } else {
            Log.e(mTag, mAppTag + "[" + tag + "] " + msg, throwable);
        }
    }

    /**
     * Builds <external files dir>/small/power/<logName>. Only the folder is created here and the
     * file is left to the writers, so readers must check exists().
     */
    private static File getExternalCacheDir(Context context, String logName) {
        File file = context.getExternalFilesDir("small");
        file = new File(file, CACHE_ROOT_DIR);
        File cache = new File(file, logName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return cache;
    }

    public static boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Caches the outcome of isTestModel: 1 means true and 0 means false. Any other value makes the
     * next call probe the file on external storage and store the result.
     */
    private static int fileFlag = 1;

    public static boolean isTestModel() {
        if (fileFlag == 1) {
            return true;
        }
        if (fileFlag == 0) {
            return false;
        }

        try {
            File file = new File("/sdcard/c.adx.livetv.log");
            if (file.exists()) {
                fileFlag = 1;
            } else {
                fileFlag = 0;
            }
            return fileFlag == 1 ? true : false;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Shared formatter for the timestamps that logF writes into each file line.
     */
    static SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

    /**
     * Writes to logcat at debug priority without mAppTag and ignores mLevel. It then appends
     * "pid|time|msg" plus a newline to a file named after tag, so each tag gets its own file.
     */
    public static void logF(Context context, String tag, String msg) {
        if (!mEnabled) {
            return;
        }
        Log.d(mTag, "[" + tag + "] " + msg);
        String sTime = sf.format(new Date());
        writeLogCache(context, tag, android.os.Process.myPid() + "|" + sTime + "|" + msg + "\n");
    }

    /**
     * Returns null when the file is missing. Each line keeps only the text after its last '-', and
     * lines are joined with no separator: "a-b-c" yields "c". A line without '-' is kept whole,
     * because lastIndexOf gives -1 and the substring starts at 0. On a read error the file is
     * deleted and the text read so far is returned.
     */
    public static String readLog(Context context, String title) {
        BufferedReader reader = null;
        StringBuilder builder = new StringBuilder();
        File cacheDir = null;
        try {
            cacheDir = getExternalCacheDir(context, title);
            if (!cacheDir.exists()) {
                return null;
            } else {
                reader = new BufferedReader(new FileReader(cacheDir));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line.substring(line.lastIndexOf("-") + 1));
                }
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cacheDir != null && cacheDir.exists())
                cacheDir.delete();
        }
        return builder.toString();
    }

    public static void setAppTag(String tag) {
        // Wraps the given tag in brackets and replaces the default prefix with it.
        mAppTag = "[" + tag + "]";
    }

    public static void setEnabled(boolean enabled) {
        // Passing false does not always disable logging, because isTestModel then decides. The
        // logcat line reports the requested value, not the resulting one.
        mEnabled = enabled ? enabled : isTestModel();
        Log.i("LOG", "log enabled ..." + enabled);
    }

    public static void setLevel(int level) {
        mLevel = level;
    }


    public static void setTag(String tag) {
        Log.i("LOG", "[" + mTag + "] set log tag to " + tag);
        mTag = tag;
    }

    /**
     * Appends msg to the named file. Any failure deletes the whole file, so earlier contents are
     * lost rather than left partly written. The writer is closed in finally whether or not writing
     * succeeded.
     */
    public static void writeLogCache(Context context, String title, String msg) {
        FileWriter writer = null;
        File cacheDir = null;
        try {
            cacheDir = getExternalCacheDir(context, title);
            writer = new FileWriter(cacheDir, true);
            writer.write(msg);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (cacheDir != null && cacheDir.exists())
                cacheDir.delete();
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Unlike writeLogCache, this opens the file without append, so afterwards it holds only msg.
     * Because it is synchronized on the class, two rewrites never overlap each other.
     */
    public static synchronized void writeLogRewrite(Context context, String title, String msg) {
        FileWriter writer = null;
        File cacheDir = null;
        try {
            cacheDir = getExternalCacheDir(context, title);
            writer = new FileWriter(cacheDir);
            writer.write(msg);
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
            if (cacheDir != null && cacheDir.exists())
                cacheDir.delete();
        } finally {
            try {
                if (writer != null)
                    writer.close();
            } catch (Exception e) {
            }
        }
    }
}
