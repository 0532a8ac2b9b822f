/*
 * Builds one text from the optional thread name, the message and the selected caller frames, then
 * prints it under the tag set for that priority or under the config's default tag.
 */
package logger;

import android.util.Log;
import android.util.SparseArray;

/**
 * Writes to android.util.Log as its {@link LogConfig} says; setLevelTag gives one priority (Log.VERBOSE..Log.ASSERT)
 * its own tag.
 */
public class LogAdapter {
    private final LogConfig config;
    private final SparseArray<String> levelTags = new SparseArray<>();

    public LogAdapter(LogConfig config) {
        this.config = config;
    }

    public void setLevelTag(int priority, String tag) {
        levelTags.put(priority, tag);
    }

    public void log(int priority, String message) {
        StringBuilder text = new StringBuilder();
        if (config.showThread) {
            text.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        text.append(message);
        // Frame 0 is this method, and methodOffset picks where printing starts. Example: offset 2
        // and count 3 print frames 2 to 4, or fewer if the stack is shorter.
        StackTraceElement[] trace = new Throwable().getStackTrace();
        for (int i = config.methodOffset; i < config.methodOffset + config.methodCount && i < trace.length; i++) {
            text.append("\n  at ").append(trace[i]);
        }
        // A priority without its own tag from setLevelTag falls back to config.tag.
        Log.println(priority, levelTags.get(priority, config.tag), text.toString());
    }
}
