/*
 * Reads the display metrics from a Context's resources and exposes the logical density and the
 * screen width and height in pixels, each helper going through getDisplayMetrics.
 */
package app.track.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtil {


    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }
}
