/*
 * Holds process-wide flags for Audience Network setup. init calls AudienceNetworkInitializeHelper
 * and records mInited only while mSupport is true; otherwise it only logs. The appId argument is
 * not used.
 */
package com.obmevel.android.p1.ad.facebook;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;

public class FaceBookInit {
    private final static String TAG = "FaceBookInit";
    private static volatile boolean mInited;
    private static volatile boolean mSupport;

    public static void init(Context context, String appId) {
        if (mSupport) {
            AudienceNetworkInitializeHelper.initialize(context);
            mInited = true;
        } else {
            LOG.i(TAG, "FaceBook ad not supported");
        }
    }

    public static boolean support() {
        return mSupport;
    }

    public static boolean isInited() {
        return mInited;
    }
}
