/*
 * Splash ad contract: on top of the IAd setters it adds a container view, a skip view, event and
 * ad listeners, and load. close has an empty default body, so an implementation may leave it out.
 */
package com.obmevel.android.api;

import android.view.ViewGroup;
import android.widget.TextView;

public interface SplashAd extends IAd{

    /**
     * 设置广告容器视图
     *
     * @param container 广告容器视图
     */
    void setContainerView(ViewGroup container);

    /**
     * 设置跳过按钮视图
     *
     * @param skipView 跳过按钮视图
     */
    void setSkipView(TextView skipView);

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
     * 关闭广告
     */
    default void close() {}
}
