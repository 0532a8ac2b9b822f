/*
 * A new SimpleDateFormat is made per call, so concurrent callers share no formatter state; the
 * default time zone applies.
 */
package app.track.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Event time as local "yyyy-MM-dd HH:mm:ss.SSS". */
public class TimeFormatter {

    public static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
    }
}
