/*
 * Formats a Throwable and its chain of causes as one string, printing each exception's header and
 * frames from the deepest cause up to the given exception. Frames come from printStackTrace output
 * filtered by getStackTraceLines, and removeCommonFrames trims frames shared with the next outer
 * exception.
 */
package app.track.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public abstract class StackTraceUtil
{
    public static final String lineSeparator = System.getProperty("line.separator");

    public static String getFullStackTrace(Throwable aThrowable)
    {
        // Get a list of all exceptions that occurred.
        List<Throwable> throwables = new ArrayList ();

        Throwable current = aThrowable;
        // The contains check stops the walk when a cause chain loops back to an exception already
        // seen. A null argument leaves the list empty, and get(exceptionCount - 1) below then
        // throws IndexOutOfBoundsException.
        while (current != null && !throwables.contains(current))
        {
            throwables.add(current);
            current = current.getCause();
        }

        int exceptionCount = throwables.size();
        List<String> strings = new ArrayList ();

        // We have to go through all exceptions in reverse order, not the one
        // that was thrown first.
        List<String> previousTrace = getStackTraceLines(throwables.get(exceptionCount - 1));
        for (int c = exceptionCount - 1; c >= 0; c--)
        {
            List<String> trace;
            if (c != 0)
            {
                // We have subsequent causing exceptions. Remove the portion of the stack
                // trace that is identical to that in the previously dumped trace.
                trace = getStackTraceLines(throwables.get(c - 1));
                // Mutates previousTrace, removing frames it shares at the same distance from the
                // end with the next outer exception's frames; the outermost exception, at index 0,
                // is printed in full.
                removeCommonFrames(previousTrace, trace);
            }
            else
                trace = previousTrace;

            if (c == exceptionCount - 1)
                strings.add(throwables.get(c).toString());
            else
                strings.add(" Caused by: " + throwables.get(c).toString());

            strings.addAll(previousTrace);

            previousTrace = trace;
        }

        StringBuilder builder = new StringBuilder();
        for (String line : strings)
            builder.append(line).append(lineSeparator);

        return builder.toString();
    }


    // ---------------------------------------------------------------------------
    // Utility
    // ---------------------------------------------------------------------------

    public static List<String> getStackTraceLines(Throwable t)
    {
        List<String> ret = new ArrayList ();
        StringWriter strWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(strWriter, true);
        t.printStackTrace(writer);
        String str = strWriter.toString();
        StringTokenizer tokenizer = new StringTokenizer(str, lineSeparator);
        boolean inTrace = false;
        while (tokenizer.hasMoreTokens())
        {
            String line = tokenizer.nextToken();
            int index = line.indexOf("at");
            // A line counts as a frame only when nothing but whitespace precedes its first "at":
            // "\tat a.B.c(B.java:5)" passes, while "java.lang.IllegalStateException: x" fails
            // because "at" inside "State" has text before it. The first non-frame line after the
            // frames ends the scan.
            if (index != -1 && line.substring(0, index).trim().isEmpty())
            {
                ret.add(line);
                inTrace = true;
            }
            else if (inTrace)
                break;
        }
        return ret;
    }


    public static void removeCommonFrames(List<String> causedTrace, List<String> causingTrace)
    {
        int causedIdx = causedTrace.size() - 1;
        int causingIdx = causingTrace.size() - 1;

        while (causedIdx >= 0 && causingIdx >= 0)
        {
            // Walks both lists from the end in step and removes each equal pair from causedTrace;
            // a mismatch does not stop the walk. Removing while moving downward keeps the lower
            // indices valid.
            if (causedTrace.get(causedIdx).equals(causingTrace.get(causingIdx)))
                causedTrace.remove(causedIdx);

            causedIdx--;
            causingIdx--;
        }
    }
}
