/*
 * Initializes TTAdSdk and records whether it succeeded. init() filters out the unsupported and
 * empty-app-ID cases. doInit then runs TTAdSdk.init on the UI thread and waits for it with a
 * two-second bound. mInited and mSupport are volatile statics read by isInited() and support().
 */
package com.obmevel.android.p1.ad.csj;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.obmevel.android.p1.ad.common.FutureImpl;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.SystemUtils;

import java.util.concurrent.TimeUnit;

/**
 * @brief Csj 广告初始化类
 */
public class CsjInit {

    /**
     * TAG
     */
    private static final String TAG = "CsjInit";

    /**
     * Is support csj local ads
     */
    private static volatile boolean mSupport;

    /**
     * Is init done
     */
    private static volatile boolean mInited = false;

    /**
     * Build config
     */
    private static TTAdConfig buildConfig(Context context, String appId) {
        // Builds the SDK config: the app name comes from SystemUtils, direct downloads are allowed
        // only on Wi-Fi, and multi-process support is on.
        return new TTAdConfig.Builder()
                .appId(appId)
                .useTextureView(true) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(SystemUtils.getAppName(context))
                .titleBarTheme(-1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .directDownloadNetworkType(
                        TTAdConstant.NETWORK_STATE_WIFI
                ) //允许直接下载的网络状态集合
                .supportMultiProcess(true)//是否支持多进程，true支持
                .build();
    }

    /**
     * Do init task
     */
    private static synchronized void doInit(Context context, String appId) {
        // The synchronized outer check stops new tasks from being created once init has succeeded.
        if (!mInited) {
            FutureImpl task = new FutureImpl("CsjInit.doInit") {
                @Override
                public void implement() {
                    try {
                        // Checked again inside the task because it runs on the UI thread, possibly
                        // after an earlier queued task has already finished init.
                        if (!mInited) {
                            LOG.i(TAG, "init csj ad: appId=" + appId);
                            long millis = System.currentTimeMillis();
                            TTAdSdk.init(context, buildConfig(context, appId));
                            // Success is judged by getAdManager() returning non-null after init,
                            // not by init() returning.
                            mInited = TTAdSdk.getAdManager() != null;
                            millis = System.currentTimeMillis() - millis;
                            LOG.i(TAG, "init csj ad done: ms=" + millis +
                                    ", appId=" + appId + ", result=" + mInited);
                        }
                    } catch (Throwable e) {
                        // Class-not-found, class-definition and missing-method errors mark the SDK
                        // unsupported; any other failure sets mSupport true.
                        mSupport = isSupport(e);
                        LOG.e(TAG, "init csj ad failed: appId=" + appId + ", e=" + e, e);
                    } finally {
                        // setResult runs in finally, so the waiting caller always receives
                        // mInited, whether true or false.
                        setResult(mInited);
                    }
                }
            };
            // On the UI thread the task runs inline; from another thread it is queued and the wait
            // below applies.
            UiUtils.runOnUiThread(context, task);
            try {
                // Any throwable from the wait, including the two-second timeout, is only logged.
                // The task may still finish later and set mInited.
                task.get(2, TimeUnit.SECONDS);
            } catch (Throwable e) {
                LOG.e(TAG, "init csj ad failed: appId=" + appId + ", e=timeout");
            }
        }
    }

    /**
     * Init with context and app id
     */
    public static void init(Context context, String appId) {
        // Returns at once while mSupport is false, which is its default value.
        if (!mSupport) {
            LOG.i(TAG, "csj ad not supported");
            return;
        }

        if (ObjUtils.empty(appId)) {
            LOG.i(TAG, "init csj ad failed: empty app ID");
            return;
        }

        doInit(context, appId);
    }

    /**
     * Is the init done
     */
    public static boolean isInited() {
        return mInited;
    }

    /**
     * Is support local ads
     */
    private static boolean isSupport(Throwable e) {
        // Returns false only for ClassNotFoundException, NoClassDefFoundError and
        // NoSuchMethodError; any other throwable returns true.
        if (e instanceof ClassNotFoundException) {
            return false;
        }
        if (e instanceof NoClassDefFoundError) {
            return false;
        }
        if (e instanceof NoSuchMethodError) {
            return false;
        }
        return true;
    }

    /**
     * Is support csj local ads
     */
    public static boolean support() {
        return mSupport;
    }
}
