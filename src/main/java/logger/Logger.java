/*
 * Routes messages to a shared LogAdapter at the matching android.util.Log priority: info, warn and
 * error use their own level, and printMap uses DEBUG. The field is volatile, so a printer swapped
 * through setPrinter on one thread is seen by calls from any other thread.
 */
package logger;

import android.util.Log;

import java.util.Map;

/** Static log front: every message goes to the printer set last (a default LogAdapter until then). */
public class Logger {
    private static volatile LogAdapter printer = new LogAdapter(LogConfig.builder().build());

    public static void setPrinter(LogAdapter adapter) {
        printer = adapter;
    }

    public static void info(String message) {
        printer.log(Log.INFO, message);
    }

    public static void warn(String message) {
        printer.log(Log.WARN, message);
    }

    public static void error(String message) {
        printer.log(Log.ERROR, message);
    }

    /**
     * Writes each entry on its own indented "key = value" line, in the map's iteration order. A
     * null map and an empty map both log just "{" and "}" on two lines.
     */
    public static void printMap(Map<?, ?> map) {
        StringBuilder text = new StringBuilder("{");
        if (map != null) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                text.append("\n  ").append(entry.getKey()).append(" = ").append(entry.getValue());
            }
        }
        printer.log(Log.DEBUG, text.append("\n}").toString());
    }
}
