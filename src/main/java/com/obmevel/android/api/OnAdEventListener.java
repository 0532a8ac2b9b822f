package com.obmevel.android.api;

import java.util.HashMap;

public interface OnAdEventListener {

    /**
     * 准备加载
     */
    void toLoad(String posId, String source);


    /**
     * 加载成功
     *
     * @param posId      广告id
     * @param ext        拓展信息
     */
    void onLoadSuccess(String posId, String ext, String source);

    /**
     * 加载失败
     *
     * @param posId      广告id
     * @param why        失败原因
     */
    void onLoadFail(String posId, String why, String source);

    /**
     * 显示广告
     */
    void onAdShowed(String posId, String source, HashMap<String, String> showExtra);

    /**
     * 发生错误
     */
    void onError(String posId, String source, Exception e);

    /**
     * 广告未展示
     */
    void  onAdNoShow(String posId, String reason, String source);

    /**
     * 点击广告
     */
    void onAdClicked(String posId, String source, HashMap<String, String> clickExtra);

    /**
     * 关闭广告
     *
     * @param posId 广告id
     * @param why   关闭原因
     */
    void onClosed(String posId, String why);
}
