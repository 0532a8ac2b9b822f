package com.obmevel.android.api;

import android.view.ViewGroup;

public interface BannerAd extends IAd {

    /**
     * 设置广告容器视图
     *
     * @param container 广告容器视图
     */
    void setContainerView(ViewGroup container);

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
     *
     * @param adCount 加载数量
     */
    void load(int adCount) throws Exception;

    /**
     * 关闭广告
     */
    void close();

    /**
     * 刷新广告
     */
    void refresh();
}
