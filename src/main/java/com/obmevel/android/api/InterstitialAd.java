/*
 * Interstitial ad contract: on top of the IAd setters it adds a requested size in dp, two kinds of
 * listener, and load, show and close calls.
 */
package com.obmevel.android.api;

public interface InterstitialAd extends IAd {

    /**
     * 设置广告位请求的视图大小
     */
    void setSlotViewSize(int dpWidth, int dpHeight);

    /**
     * 设置事件监听器
     */
    void setOnAdEventListener(OnAdEventListener onAdEventListener);

    /**
     * 设置广告监听器
     */
    void setOnAdListener(OnAdListener onAdListener);

    /**
     * 加载广告
     */
    void load() throws Exception;

    /**
     * 显示广告
     */
    void show();

    /**
     * 关闭广告
     */
    void close();
}
