/*
 * Writes app log lines to logcat under the fixed tag [FastFun], each prefixed with process id,
 * thread id and the caller's tag. info, warn, debug and errorWithThrowable log only when LogSwitch
 * reports enabled, while error always logs. printJson uses the caller's tag directly, ignores the
 * switch, and pretty-prints JSON as one log entry per line.
 */
package com.game.fastfun.utils;

import android.os.Process;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import kotlin.text.StringsKt;

public final class FastFunLogger {

    public static final FastFunLogger INSTANCE = new FastFunLogger();

    public static final Gson gson = new Gson();

    public static void info(String tag, String content) {
        if (LogSwitch.INSTANCE.isEnabled()) {
            Log.i("[FastFun]", "[Pid:" + Process.myPid() + "][Tid:" + Process.myTid() + "][" + tag + "] " + content);
        }
    }

    public static void warn(String tag, String content) {
        if (LogSwitch.INSTANCE.isEnabled()) {
            Log.w("[FastFun]", "[Pid:" + Process.myPid() + "][Tid:" + Process.myTid() + "][" + tag + "] " + content);
        }
    }

    public static void error(String tag, String content) {
        Log.e("[FastFun]", "[Pid:" + Process.myPid() + "][Tid:" + Process.myTid() + "][" + tag + "] " + content);
    }

    public static void errorWithThrowable(String tag, String content, Throwable e) {
        if (LogSwitch.INSTANCE.isEnabled()) {
            Log.e("[FastFun]", "[Pid:" + Process.myPid() + "][Tid:" + Process.myTid() + "][" + tag + "] " + content, e);
        }
    }

    public static void debug(String tag, String content) {
        if (LogSwitch.INSTANCE.isEnabled()) {
            Log.d("[FastFun]", "[Pid:" + Process.myPid() + "][Tid:" + Process.myTid() + "][" + tag + "] " + content);
        }
    }

    /**
     * Prints JSON content in a formatted way, line by line
     * @param tag Logging tag
     * @param content JSON string to print
     */
    public static void printJson(String tag, String content) {
        // A blank string logs one notice and returns before any parsing.
        if (StringsKt.isBlank(content)) {
            Log.i(tag, "Empty/Null json content");
            return;
        }

        try {
            // Parsing to a tree and then re-serialising with pretty printing yields indented
            // output, and it accepts any valid JSON value, not only objects.
            JsonElement jsonElement = JsonParser.parseString(content);
            String formattedJson = new GsonBuilder().setPrettyPrinting().create().toJson(jsonElement);
            
            Log.i(tag, "│ Formatted JSON:");
            // Each line gets its own log call, so a long document is not cut off as one oversized
            // entry; a limit of 0 splits at every newline.
            for (String line : StringsKt.split(formattedJson, new String[]{"\n"}, false, 0)) {
                Log.i(tag, "│ " + line);
            }
        } catch (JsonSyntaxException e) {
            Log.e(tag, "Invalid JSON: " + e.getMessage());
            Log.i(tag, "│ Original content:");
            Log.i(tag, "│ " + content);
        } catch (Exception e) {
            Log.e(tag, "JSON parse error: " + e.getMessage());
            Log.i(tag, "│ " + content);
        }
    }
}
