/*
 * Starts the AppLovin SDK at most once per successful initialization, with MAX as the mediation
 * provider, and only when the static support flag is set. isInited turns true only when the SDK's
 * initialization callback fires, not when init returns.
 */
package com.obmevel.android.p1.ad.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.obmevel.android.p1.common.log.LOG;

/**
 * AppLovin MAX SDK初始化封装 (the SDK key comes from the app's manifest, so appId may be null)
 */
public class AppLovinInit {

    private static final String TAG = "AppLovinInit";

    /**
     * The gate that init checks; volatile, so reads from any thread see the latest value.
     */
    private static volatile boolean mSupport;
    private static volatile boolean mInited = false;

    /**
     * appId is only logged here. Synchronized, so concurrent init calls run one after another.
     */
    private static synchronized void doInit(Context context, String appId) {
        LOG.d(TAG, "init AppLovinInit appId=" + appId);
        if (!mInited) {
            AppLovinSdk.getInstance(context).setMediationProvider(AppLovinMediationProvider.MAX);
            AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                    // Set from the SDK callback, so isInited can stay false for a while after init
                    // has returned.
                    mInited = true;
                    LOG.d(TAG, "AppLovin SDK initialized");
                }
            });
        }
    }

    /**
     * 需要确认支持AppLovin广告后, 调用此方法
     */
    public static void init(Context context, String appId) {
        if (mSupport) {
            doInit(context, appId);
        } else {
            LOG.i(TAG, "AppLovin ad not supported");
        }
    }

    public static boolean isInited() {
        return mInited;
    }

    public static boolean support() {
        return mSupport;
    }
}
