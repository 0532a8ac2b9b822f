/*
 * Converts between pixels and dp, reads the screen width and detaches a view from its parent, all
 * through the given context's resources or window service.
 */
package com.obmevel.android.p1.common.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class UIUtils {

    /**
     * Example: 540 px at density 2.0 gives 270 dp.
     */
    public static float pxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen width in px from the app's display metrics.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Full display width in px, system bars included.
     */
    public static int getRealWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            // Without a window service this falls back to the metrics width, which can leave out
            // the system bars.
            return getScreenWidth(context);
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return size.x;
    }

    /**
     * A view with no parent, or whose parent is not a ViewGroup, is left as it is.
     */
    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
