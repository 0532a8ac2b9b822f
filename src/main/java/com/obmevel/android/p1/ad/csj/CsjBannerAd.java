/*
 * Adapts the TTAdSdk banner express ad to the BannerAd interface. load() creates a TTAdNative
 * request unless one is already outstanding. BannerExpressLoadListener then keeps the first
 * returned ad, binds its interaction, dislike and download listeners, puts its view into the
 * caller's container on the UI thread and renders it. Each SDK event is reported through BasicAd
 * callbacks tagged with the CSJ source and mPosId. close() destroys the ad and clears the shared
 * state, so the next load() starts a fresh request.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.List;

/**
 * @brief Banner  提供方实现
 */

public class CsjBannerAd extends BasicAd implements BannerAd {

    /**
     * Non-null means a load is pending or done; load() does nothing until close(), an error or an
     * empty result clears it.
     */
    private TTAdNative mTTAdNative;
    /**
     * The ad from the last successful load; close() destroys it and sets it to null.
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Requested express view size passed to the ad slot. setSlotViewSize must run before load()
     * for a new size to affect the request.
     */
    private int mSlotWidth = 600;
    private int mSlotHeight = 100;
    /**
     * Supplied by the caller. While it is null, loaded views are not attached and removals do
     * nothing.
     */
    private ViewGroup mContainer;

    /**
     * Is download active received and ever for once
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Constructor
     */
    public CsjBannerAd(Activity activity) {
        super(activity, "CsjBannerAd");
    }

    /**
     * Add ad views to container
     */
    private void addAdViews2Container(View view) {
        // View changes go through the UI thread. Existing children are removed first, so the
        // container holds only this ad view, which is then made visible.
        UiUtils.runOnUiThread(mActivity, new Implementable("addAdViews2Container") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    LOG.i(TAG, "add view(" + view + ") to container(" + mContainer + ")");
                    mContainer.removeAllViews();
                    mContainer.addView(view);
                    // 显示广告控件
                    mContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Bind ad listener
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        // The interaction listener reports clicks, shows and render results. The download listener
        // is attached only for download-type ads.
        ad.setExpressInteractionListener(new BannerExpressInteractionListener());
        bindDislikeEvent(ad);
        // 如果是下载型广告, 则需要处理下载状态回调
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new BannerAppDownloadListener());
        }
    }

    /**
     * Bind dislike event
     */
    private void bindDislikeEvent(TTNativeExpressAd ad) {
        //设置DislikeCallback
        ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int i, String s, boolean b) {
                // Choosing a dislike reason only clears the container; the ad object stays held
                // until close().
                removeAdViews();
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Load express ad
     */
    private TTAdNative loadExpressAd(String posId, int width, int height, int count) throws Exception {
        // Order matters: old views are cleared and the load callback fires before the SDK request,
        // so listeners see the start before any success or failure. load() stores the returned
        // TTAdNative as the in-flight marker.
        LOG.i(TAG, "load banner AD: posId=" + posId);
        removeAdViews();
        callbackToLoad(SourceEnum.CSJ.toString(), mPosId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(count) //请求广告数量
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        adNative.loadBannerExpressAd(adSlot, new BannerExpressLoadListener());
        return adNative;
    }

    /**
     * Remove ad views
     */
    private void removeAdViews() {
        UiUtils.runOnUiThread(mActivity, new Implementable("removeAdViews") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    @Override
    public synchronized void close() {
        // Errors from destroy() are ignored so the fields below are always reset, letting the next
        // load() request a new ad.
        if (mTTNativeExpressAd != null) {
            try {
                LOG.i(TAG, "close banner AD ...");
                mTTNativeExpressAd.destroy();
            } catch (Throwable e) {
                // ignore
            }
        }
        mTTNativeExpressAd = null;
        mTTAdNative = null;
        mHasShowDownloadActive = false;
    }

    @Override
    public synchronized void load(int count) throws Exception {
        // An invalid position ID makes load() return silently, with no callback.
        if (INVALID_POSID.equals(mPosId)){
            return;
        }
        if (mTTAdNative == null) {
            // The SDK version is reported once per new request, before the request starts.
            callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());
            mHasShowDownloadActive = false;
            mTTAdNative = loadExpressAd(mPosId, mSlotWidth, mSlotHeight, count);
        }
    }

    /**
     * Does nothing for this provider; setNewUserProtect below is the same.
     */
    @Override
    public void refresh() {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean isOpen) {

    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    /**
     * load listener
     */
    public class BannerExpressLoadListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            // Clearing mTTAdNative lets a later load() retry. The failure is reported as
            // "code:message".
            LOG.w(TAG, "load banner AD failed: code=" + code + ", message=" + message);
            mTTAdNative = null;
            String desc = code + ":" + message;
            callbackToFail(SourceEnum.CSJ.toString(), mPosId, desc);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // Clearing mTTAdNative lets a later load() retry; onError clears it as well.
            if (ads == null || ads.isEmpty()) {
                LOG.w(TAG, "load banner AD failed: AD not found");
                mTTAdNative = null;
                String desc = "9527:AD not found";
                callbackToFail(SourceEnum.CSJ.toString(), mPosId, desc);
                return;
            }
            // Only the first ad is used, even when load(count) asked for more.
            mTTNativeExpressAd = ads.get(0);
            bindAdListener(mTTNativeExpressAd);
            LOG.d(TAG, "load banner AD done");
            // The view is attached before render() is called, and callbackToLoadAd fires after
            // both. Render success or failure is reported through
            // BannerExpressInteractionListener.
            addAdViews2Container(mTTNativeExpressAd.getExpressAdView());
            mTTNativeExpressAd.render();

            callbackToLoadAd(SourceEnum.CSJ.toString(), mPosId);
        }
    }

    /**
     * Interaction listener
     */
    public class BannerExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            LOG.d(TAG, "banner AD clicked");
            callbackToClicked(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onAdShow(View view, int type) {
            LOG.d(TAG, "banner AD show");
            callbackToShow(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            LOG.d(TAG, "banner AD render success: width=" + width + ", height=" + height);
            callbackToRenderSuccess(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            LOG.d(TAG, "banner AD render failed: code=" + code + ", msg=" + msg);
            String desc = code + ":" + msg;
            callbackToRenderFail(SourceEnum.CSJ.toString(), mPosId, desc);
        }
    }

    /**
     * Download listener
     */
    public class BannerAppDownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.i(TAG, "banner AD downloading: total=" + totalBytes + ", curr=" + currBytes);
            // The flag makes the start message log only once per load; load() and close() reset
            // it.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                LOG.i(TAG, "banner AD downloading: start");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.i(TAG, "banner AD download paused");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.i(TAG, "banner AD download failed");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            LOG.i(TAG, "banner AD download finished");
        }

        @Override
        public void onIdle() {
            LOG.i(TAG, "banner AD idle");
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            LOG.i(TAG, "banner AD installed");
        }
    }
}
