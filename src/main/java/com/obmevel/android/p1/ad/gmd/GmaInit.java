/*
 * Forwards SDK initialization to GMAdManagerHolder only when the support flag is set and the app
 * ID is non-empty; otherwise it only logs. After forwarding, it marks the SDK as inited.
 */
package com.obmevel.android.p1.ad.gmd;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

public class GmaInit {
    private static final String TAG = "CsjInit";
    /**
     * Both flags are volatile so that support() and isInited() see writes made on other threads.
     */
    private static volatile boolean mSupport;
    private static volatile boolean mInited;

    public static void init(Context context, String appId) {
        if (mSupport) {
            if (!ObjUtils.empty(appId)) {
                GMAdManagerHolder.init(context, appId);
                mInited = true;
            } else {
                LOG.i(TAG, "init GmaInit ad failed: empty app ID");
            }
        } else {
            LOG.i(TAG, "csj ad not supported");
        }
    }

    public static boolean isInited() {
        return mInited;
    }

    public static boolean support() {
        return mSupport;
    }
}
