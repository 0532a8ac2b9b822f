/*
 * Turns a throwable's printed stack trace into a string, and gives an empty string for null so
 * callers can append the result without a check.
 */
package com.obmevel.android.p1.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTracePrinter {

    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
