/*
 * Holds process-wide flags for the Google Mobile Ads SDK. init starts SDK initialization only when
 * mSupport is set, and isInited reports whether the SDK's completion callback has run.
 */
package com.obmevel.android.p1.ad.google;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.obmevel.android.p1.common.log.LOG;

public class GoogleInit {

    private static final String TAG = "GoogleInit";
    /**
     * Volatile, so a value written by the SDK callback is seen by other threads.
     */
    private static volatile boolean mInited = false;
    private static volatile boolean mSupport = false;

    public static void init(Context context, String appId) {
        if (mSupport) {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    // Set only in the completion callback, so isInited stays false after init
                    // returns until the SDK reports back.
                    mInited = true;
                }
            });
        } else {
            LOG.i(TAG, "Google ad not supported");
        }
    }

    public static boolean isInited() {
        return mInited;
    }

    public static boolean support() {
        return mSupport;
    }
}
