/*
 * Initializes the ad SDK once per process with a config built from the given app ID, with
 * mediation enabled. init delegates to doInit, which checks the static sInit flag, so any later
 * call is ignored, even one with a different app ID.
 */
package com.obmevel.android.p1.ad.gmd;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class GMAdManagerHolder {
    private final static String TAG = "GMAdManagerHolder";
    private static boolean sInit;

    /**
     * 创建广告SDK的全局配置对象
     */
    private static TTAdConfig buildConfig(String appId) {
        return new TTAdConfig.Builder()
                .appId(appId)
                .appName("每日充电管家")
                .useMediation(true)
                .build();
    }

    /**
     * 初始化广告SDK
     */
    private static void doInit(Context context, String appId) {
        if (!sInit) {
            TTAdSdk.init(context, buildConfig(appId));
            TTAdSdk.start(new TTAdSdk.Callback() {
                @Override
                public void success() {
                }

                @Override
                public void fail(int code, String msg) {
                }
            });
            // The flag is set as soon as start is requested, whatever the start callback later
            // reports.
            sInit = true;
        }
    }

    /**
     * 初始化广告服务
     */
    public static void init(Context context, String appId) {
        doInit(context, appId);
    }
}
