/*
 * Keeps two process-wide volatile flags for the web-view ad source; init sets both to true, and
 * support and isInited only read them.
 */
package com.obmevel.android.p1.ad.adswebview;

/**
 * Implementation of initialization.
 */
public class AdsInit {

    private static final String TAG = "AdsInit";
    private static volatile boolean mSupport = true;
    private static volatile boolean mInited = false;

    public static boolean support() {
        return mSupport;
    }

    public static void init() {
        mSupport = true;
        mInited = true;
    }

    public static boolean isInited() {
        return mInited;
    }
}
