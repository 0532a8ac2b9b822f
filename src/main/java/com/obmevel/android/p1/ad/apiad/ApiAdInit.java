/*
 * Stores the channel, media key and Context for the API ad source in public static fields that
 * other classes read directly. init records them only while ObjUtils.empty reports mChannel as
 * empty. Once a channel is stored, later calls are logged and ignored, so the first successful
 * call decides all three values.
 */
package com.obmevel.android.p1.ad.apiad;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

/**
 * Implementation of initialization.
 */
public class ApiAdInit {

    private static final String TAG = "ApiAdInit";
    private static volatile boolean mSupport = true;
    private static volatile boolean mInited = false;
    public static String mChannel;
    public static String mMediaKey;
    public static Context mContext;
    public static String mGaid;

    public static boolean support() {
        return mSupport;
    }

    public static void init(Context ctx, String channel,String sdkKey) {
        if (ObjUtils.empty(mChannel)) {
            mChannel = channel;
            mMediaKey = sdkKey;
            mContext = ctx;
        } else {
            LOG.i(TAG, "init ApiAdInit ad failed: channel exist");
        }
    }

    public static boolean isInited() {
        return mInited;
    }
}
