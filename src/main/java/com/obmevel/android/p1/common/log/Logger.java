/*
 * Appends timestamped text lines to a file in the root of external storage, but only while a
 * regular file with the configured name already exists there. Creating or deleting that file
 * switches file output on and off. Each append also goes to logcat through LOG.w and, when file
 * output is on, shows the message as a toast on the main thread. The file name and tag are static
 * and read on every call, so setName and setTag take effect immediately. Failures are swallowed,
 * so append never throws.
 */
package com.obmevel.android.p1.common.log;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {

    private static volatile String mName = "";

    private static volatile String mTag = "";

    /**
     * A null throwable adds an empty trace, leaving the message followed by a bare newline.
     */
    public static void append(Context context, String tag, String message, Throwable throwable) {
        append(context, tag, message + "\n" + getStackTrace(throwable));
    }

    /**
     * Builds one line: the timestamp, then pid and tid right-aligned to five characters (pid 123
     * becomes "  123"), then mTag padded to four, then "[tag] " and the message, encoded as UTF-8.
     */
    private static void writeToFile(File f, String tag, String message) throws Exception {
        StringBuilder builder = new StringBuilder();
        builder.append(strNow()).append(" ");
        builder.append(String.format("%5d", android.os.Process.myPid())).append(" ");
        builder.append(String.format("%5d", android.os.Process.myTid())).append(" ");
        builder.append(String.format("%4s", mTag)).append("  ");
        builder.append("[").append(tag).append("] ");
        builder.append(message).append("\n");
        writeToFile(f, builder.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void append(final Context context, String tag, String message) {
        try {
            // A null message is logged as the text "null".
            message = notNull(message);
            // The path is resolved on every call, so a file created or removed at runtime is
            // noticed on the next append.
            File logFile = newLogFile();
            LOG.w(tag, message);
            if (isLoggerEnabled(logFile)) {
                showToast(context, message);
                writeToFile(logFile, tag, message);
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Opens in append mode and returns the number of bytes written. The stream is closed even when
     * the write throws.
     */
    private static int writeToFile(File file, byte[] message) throws Exception {
        FileOutputStream writer = null;
        try {
            int size = message.length;
            writer = new FileOutputStream(file, true);
            writer.write(message);
            writer.flush();
            return size;
        } finally {
            close(writer);
        }
    }

    /**
     * Skips null entries and ignores close failures, so each stream in the list gets a close
     * attempt.
     */
    private static void close(Closeable... closables) {
        if (null != closables) {
            for (Closeable c : closables) {
                if (null != c) {
                    try {
                        c.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    private static String getStackTrace(Throwable throwable) {
        String stacksTrace = "";
        if (null != throwable) {
            try {
                final StringWriter strWriter = new StringWriter();
                final PrintWriter printWriter = new PrintWriter(strWriter);
                throwable.printStackTrace(printWriter);
                stacksTrace = strWriter.toString();
            } catch (Throwable ex) {
            }
        }
        return stacksTrace;
    }

    public static boolean isEnabled() {
        try {
            File logFile = newLogFile();
            return isLoggerEnabled(logFile);
        } catch (Throwable ex) {
        }
        return false;
    }

    /**
     * Counts as enabled only when the path is an existing regular file; a directory with that name
     * does not count.
     */
    private static boolean isLoggerEnabled(File file) {
        try {
            return file.isFile();
        } catch (Throwable ex) {
        }
        return false;
    }

    private static File newLogFile() {
        return new File(Environment.getExternalStorageDirectory(), mName);
    }

    private static String notNull(String value) {
        return (null == value ? "null" : value);
    }

    public static void setName(String fileName) {
        mName = fileName;
    }

    public static void setTag(String tag) {
        mTag = tag;
    }

    /**
     * Posts to the main looper so that append can be called from any thread.
     */
    private static void showToast(final Context context, final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                } catch (Throwable ex) {
                }
            }
        });
    }


    /**
     * Creates a new formatter on each call, so no formatter state is shared between threads.
     * Returns "" if formatting fails.
     */
    private static String strNow() {
        try {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
        } catch (Exception ex) {
            return "";
        }
    }

}
