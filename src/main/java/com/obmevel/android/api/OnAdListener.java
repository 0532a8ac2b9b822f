package com.obmevel.android.api;

public interface OnAdListener {

    /**
     * 准备加载
     */
    void toLoad(String posId);


    /**
     * 加载成功
     *
     * @param posId      广告id
     * @param otherParam 其他参数
     */
    void onLoadSuccess(String posId, String otherParam);

    /**
     * 加载失败
     *
     * @param posId      广告id
     * @param otherParam 其他参数
     */
    void onLoadFail(String posId, String otherParam);

    /**
     * 显示广告
     */
    void onAdShowed(String posId);

    /**
     * 发生错误
     */
    void onError(String posId, Exception e);

    /**
     * 广告未展示
     */
    void onAdNoShow(String posId, String reason);

    /**
     * 点击广告
     */
    void onAdClicked(String posId);

    /**
     * 关闭广告
     *
     * @param posId  广告id
     * @param reason 关闭原因
     */
    void onClosed(String posId, String reason);
}
