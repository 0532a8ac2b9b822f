/*
 * Initialises the GDT SDK at most once per process. init goes ahead only when mSupport is true and
 * the app ID is non-empty. doInit is synchronized, calls GDTAdSdk.init behind the mInited guard,
 * and logs how long the call took. If initialisation throws, isSupport classifies the error: a
 * missing class or method sets mSupport to false, after which init calls only log.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.qq.e.comm.managers.GDTAdSdk;

public class GdtInit {
    private static final String TAG = "GdtInit";

    private static volatile boolean mInited;
    private static volatile boolean mSupport;

    /**
     * 初始化广点通SDK
     */
    private static synchronized void doInit(Context context, String appid) {
        try {
            if (!mInited) {

                LOG.i(TAG, "init gdt ad: appId=" + appid);

                long ms = System.currentTimeMillis();
                GDTAdSdk.init(context, appid);
                // Set only after GDTAdSdk.init returns. A call that throws leaves mInited false,
                // so a later init can retry while mSupport stays true.
                mInited = true;

                LOG.i(TAG, "init gdt ad done: ms=" + (System.currentTimeMillis() - ms)
                        + ", appId=" + appid + ", result=" + mInited);
            }
        } catch (Throwable e) {
            // A missing class or method turns support off for all later calls. Any other failure
            // keeps support on.
            mSupport = isSupport(e);
            LOG.e(TAG, "init gdt ad failed: appId=" + appid + ", e=" + e, e);
        }
    }


    public static void init(Context context, String appid) {
        if (mSupport) {
            if (!ObjUtils.empty(appid)) {
                doInit(context, appid);
            } else {
                LOG.i(TAG, "init gdt ad failed: empty app ID");
            }
        } else {
            LOG.i(TAG, "gdt ad not supported");
        }
    }

    /**
     * ClassNotFoundException, NoClassDefFoundError and NoSuchMethodError mean the SDK classes
     * cannot be used; every other throwable returns true.
     */
    private static boolean isSupport(Throwable e) {
        if (e instanceof ClassNotFoundException) {
            return false;
        } else if (e instanceof java.lang.NoClassDefFoundError) {
            return false;
        } else if (e instanceof java.lang.NoSuchMethodError) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean support() {
        return mSupport;
    }

    public static boolean isInited() {
        return mInited;
    }
}
