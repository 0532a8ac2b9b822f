package com.obmevel.android.api;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.p1.ad.stub.NativeUnifiedAdStub;

public interface IAdxApi {
    /**
     * 广告SDK初始化
     */
    void init(Context context, String version, String authEncodeStr) throws Exception;

    /**
     * 广告SDK初始化
     */
    void init(Context context,
              String version,
              String authEncodeStr,
              String defaultAdType,
              boolean isWriteToStorageOrNot,
              boolean isEnableLogOrNot) throws Exception;

    /**
     * 开屏广告
     *
     * @param activity 上下文
     */
    LoadSplashAd getSplashAd(Activity activity) throws Exception;

    /**
     * 信息流广告
     *
     * @param activity 上下文
     */
    NativeExpressAd getNativeExpressAd(Activity activity) throws Exception;

    /**
     * 信息流广告
     *
     * @param context 上下文
     */
    NativeExpressAd getNativeExpressAd(Context context) throws Exception;

    /**
     * 横幅广告
     *
     * @param activity 上下文
     */
    BannerAd getBannerAd(Activity activity) throws Exception;

    /**
     * 插屏广告
     *
     * @param activity 上下文
     */
    InterstitialAd getInterstitialAd(Activity activity) throws Exception;

    /**
     * 激励视频
     *
     * @param activity 上下文
     */
    RewardVideoAd getRewardVideoAd(Activity activity) throws Exception;

    /**
     * 全屏视频
     *
     * @param activity 上下文
     */
    FullScreenVideoAd getFullScreenVideoAd(Activity activity) throws Exception;

    /**
     * 原生信息流广告
     *
     * @param activity 上下文
     */
    NativeUnifiedAdStub getNativeUnifiedAdStub(Activity activity) throws Exception;

    /**
     * 原生信息流广告
     *
     * @param context 上下文
     */
    NativeUnifiedAdStub getNativeUnifiedAdStub(Context context) throws Exception;
}
