/*
 * Performs one-time startup of the Pangle SDK. init only goes on when the support flag is set and
 * the app ID is non-empty. doInit is synchronized and skips SDK init once mInited is true, but
 * mInited is set only in the success callback, so calls made before that callback fires, or after
 * a failure, start another init.
 */
package com.obmevel.android.p1.ad.pangle;

import android.content.Context;

import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

public class PangleInit {

    private static final String TAG = "PangleInit";

    /**
     * Volatile so that isInited reads the value written on the SDK callback thread without
     * locking.
     */
    private static volatile boolean mInited = false;
    private static volatile boolean mSupport = false;

    private static PAGConfig buildNewConfig(String appId) {
        // SDK debug logging follows the app's own LOG switch, and multi-process support is turned
        // off.
        return new PAGConfig.Builder().appId(appId).debugLog(LOG.isEnabled()).supportMultiProcess(false).build();
    }

    private synchronized static void doInit(Context context, String appId) {
        LOG.d(TAG, "init Pangle appId=" + appId);
        if (!mInited) {
            PAGSdk.init(context, buildNewConfig(appId), new PAGSdk.PAGInitCallback() {
                @Override
                public void success() {
                    LOG.i(TAG, "pangle init success: ");
                    mInited = true;
                }
                @Override
                public void fail(int code, String msg) {
                    // A failure leaves mInited false, so the next init call tries again.
                    LOG.i(TAG, "pangle init fail: " + code);
                }
            });
        }
    }

    public static boolean isInited() {
        return mInited;
    }

    public static void init(Context context, String appId) {
        if (mSupport) {
            if (!ObjUtils.empty(appId)) {
                doInit(context, appId);
            } else {
                LOG.i(TAG, "init Pangle ad failed: empty app ID");
            }
        } else {
            LOG.i(TAG, "Pangle ad not supported");
        }
    }

    public static boolean support() {
        return mSupport;
    }

}
