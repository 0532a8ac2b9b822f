/*
 * Adds the app version code, the app label and the screen size in dp to the inherited helpers. The
 * version code simply delegates to getSelfVersionCode.
 */
package com.obmevel.android.p1.common.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * remoteconf's SystemUtils, with the app and screen fields the ad SDK set-up asks for.
 */
public class SystemUtils extends com.android.manager.remoteconf.utils.SystemUtils {

    public static int getVersionCode(Context context) {
        return getSelfVersionCode(context);
    }

    public static String getAppName(Context context) {
        try {
            // Any failure while reading the label gives "" instead of throwing.
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Throwable t) {
            return "";
        }
    }

    public static float getScreenWidthDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Example: 1080 px at density 3.0 gives 360 dp. The result is a float, so a fractional
        // density keeps its fraction.
        return metrics.widthPixels / metrics.density;
    }

    public static float getScreenHeightDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels / metrics.density;
    }
}
