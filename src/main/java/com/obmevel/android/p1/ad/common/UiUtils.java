/*
 * Android UI helpers: converting dp to pixels, reading the screen width, and running work on the
 * UI thread. runOnUiThread picks Activity.runOnUiThread, direct execution or a main-looper
 * Handler, and showToast routes through it.
 */
package com.obmevel.android.p1.ad.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.obmevel.android.p1.common.async.Implementable;

/**
 * @brief UI 工具类
 */
public class UiUtils {

    /**
     * Convert dp to px
     */
    public static int dp2px(Context context, double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * scale + 0.5);
    }

    /**
     * 获取屏幕宽度（像素）
     */
    public static float getScreenWidthDp(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Returns the width in physical pixels as a float; no density conversion is applied.
        return metrics.widthPixels;
    }

    /**
     * Run delayed on UI thread
     */
    public static void runDelayedOnUiThread(Runnable runnable, long millis) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnable, millis);
    }

    /**
     * Is running on Ui thread
     */
    public static boolean runOnMainUiThread() {
        Looper looperNow = Looper.myLooper();
        Looper looperMain = Looper.getMainLooper();
        // Threads without a Looper get null from myLooper() and so report false.
        if (looperNow != null && looperNow == looperMain) {
            return true;
        }
        return false;
    }

    /**
     * Run on UI thread
     */
    public static void runOnUiThread(Context context, Runnable runnable) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(runnable);
        } else {
            // Without an Activity, work called from the main thread runs inline and synchronously.
            // From any other thread it is queued on the main looper and runs later.
            if (runOnMainUiThread()) { // IF: already on ui thread?
                runnable.run();
            } else {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }
        }
    }

    /**
     * Show toast message
     */
    public static void showToast(Context context, String message) {
        runOnUiThread(context, new Implementable("showToast") {
            @Override
            public void implement() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
