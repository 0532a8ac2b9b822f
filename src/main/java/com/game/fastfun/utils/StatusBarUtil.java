/*
 * Makes a window draw edge to edge behind a transparent status bar, then sets the system bar icon
 * colours and navigation bar visibility. setImmersiveStatusBar clears the translucent flags, lays
 * content out full screen and colours the status bar transparent. It finishes with
 * setNavigationBarStyle. That last call replaces the whole system UI visibility value, so its
 * flags are the ones that remain. Every branch there keeps LAYOUT_STABLE and LAYOUT_FULLSCREEN,
 * which preserves the earlier layout.
 */
package com.game.fastfun.utils;

import static android.content.res.Configuration.UI_MODE_NIGHT_MASK;
import static android.content.res.Configuration.UI_MODE_NIGHT_YES;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
import static android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
import static android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class StatusBarUtil {

    public static final StatusBarUtil INSTANCE = new StatusBarUtil();

    public static final String TAG = "StatusBarUtil";

    public static boolean isDarkMode(Context context) {
        // Masking uiMode isolates the night bits, so other UI mode bits do not affect the check.
        int nightModeFlags = context.getResources().getConfiguration().uiMode & UI_MODE_NIGHT_MASK;
        return nightModeFlags == UI_MODE_NIGHT_YES;
    }

    public static void setNavigationBarStyle(Window window, boolean usedInRecycleView) {
        View decorView = window.getDecorView();
        int systemUiVisibility;
        // With usedInRecycleView the navigation bar is hidden and LAYOUT_HIDE_NAVIGATION lets
        // content extend under it. Sticky immersive lets a swipe show the bars briefly without
        // clearing these flags.
        if (usedInRecycleView) {
            systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            systemUiVisibility |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            systemUiVisibility |= SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            systemUiVisibility |= SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(systemUiVisibility);
        } else {
            // Night mode is read from the application context, so it follows the app-wide
            // configuration, not this window's.
            if (isDarkMode(AppContextHolder.INSTANCE.getAppContext())) {
                // Leaving out the LIGHT flags keeps light-coloured status and navigation icons for
                // a dark background.
                systemUiVisibility = SYSTEM_UI_FLAG_LAYOUT_STABLE;
                systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                systemUiVisibility |= SYSTEM_UI_FLAG_IMMERSIVE;
                decorView.setSystemUiVisibility(systemUiVisibility);
            } else {
                // In day mode the LIGHT flags draw dark icons, and only this path gives the
                // navigation bar the near-white #FEFEFE background.
                systemUiVisibility = SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_STABLE;
                systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                systemUiVisibility |= SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                systemUiVisibility |= SYSTEM_UI_FLAG_IMMERSIVE;
                systemUiVisibility |= SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                decorView.setSystemUiVisibility(systemUiVisibility);
                window.setNavigationBarColor(Color.parseColor("#FEFEFE"));
            }
        }
    }

    public static void setImmersiveStatusBar(Window window, boolean usedInRecycleView) {
        // Clear translucent status and navigation bar flags
        window.clearFlags(FLAG_TRANSLUCENT_STATUS | FLAG_TRANSLUCENT_NAVIGATION);

        // Adjust visibility to immerse
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE       // The layout of the content view will not be resized when the status bar is hidden or
                        // displayed. In other words, insets are always retained
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // Content view occupies the entire screen
        );
        // Draw the system bar backgrounds with a transparent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Fully transparent, so content drawn under the status bar shows through.
        window.setStatusBarColor(Color.TRANSPARENT);

        // Must come last, because it overwrites the visibility flags set just above.
        setNavigationBarStyle(window, usedInRecycleView);
    }


    /**
     * Delegates directly to setImmersiveStatusBar with the same arguments.
     */
    public static void applyImmersiveStatusBar(Window window, boolean usedInRecycleView){
        setImmersiveStatusBar(window, usedInRecycleView);
    }
}
