// Stand-in for the Yandex Mobile Ads SDK (not served by a registry): only the members this project calls.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Init completes at once (reported on the main thread); every ad request answers no fill. */
public final class MobileAds {
    public static void initialize(Context context, InitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    public static String getLibraryVersion() {
        return "0.0.0-standin";
    }
}
