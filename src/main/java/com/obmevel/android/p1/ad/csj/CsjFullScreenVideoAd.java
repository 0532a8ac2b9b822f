/*
 * Adapts the TTAdSdk full-screen video ad to the FullScreenVideoAd interface. load() starts one
 * request at a time, guarded by mTTAdNative, and FullScreenVideoLoadListener stores the ad and
 * sets mAdLoaded. show() plays the stored ad on the UI thread. If the load has not finished,
 * show() sets mNeedShowAd instead, and the load callback plays the ad. SDK events are forwarded to
 * BasicAd callbacks with the CSJ source and mPosId.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

/**
 * @brief FullScreenVideoAd 提供方实现
 */
public class CsjFullScreenVideoAd extends BasicAd implements FullScreenVideoAd {

    /**
     * Non-null from the start of a request until close() or a load error. While it is set, load()
     * sends no new request; while it is null, show() does nothing.
     */
    private TTAdNative mTTAdNative;
    private TTFullScreenVideoAd mTTFullScreenVideoAd;
    /**
     * Default requested size and portrait orientation. setSlotViewSize and setOrientation must run
     * before load() to affect the ad slot.
     */
    private int mSlotWidth = 1080;
    private int mSlotHeight = 1920;
    private int mOrientation = TTAdConstant.VERTICAL;

    /**
     * Is download active received and ever for once
     */
    private boolean mHasShowDownloadActive = false;

    /**
     * Is ad loaded
     */
    private boolean mAdLoaded = false;

    /**
     * Need to show ad
     */
    private boolean mNeedShowAd = false;

    /**
     * Constructor
     */
    public CsjFullScreenVideoAd(Activity activity) {
        super(activity, "CsjFullScreenVideoAd");
    }

    /**
     * Bind ad listener
     */
    private void bindAdListener(TTFullScreenVideoAd ad) {
        // The download listener is attached only for download-type ads.
        ad.setFullScreenVideoAdInteractionListener(new FullScreenVideoInteractionListener());
        // 如果是下载型广告, 则需要处理下载状态回调
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new FullScreenVideoAppDownloadListener());
        }
    }

    /**
     * Load fs video ad
     */
    private TTAdNative loadFullScreenVideoAd(String posId) throws Exception {
        LOG.i(TAG, "load fullscreen video AD: posId=" + posId);
        // The load callback fires before the SDK request is built.
        callbackToLoad(SourceEnum.CSJ.toString(), mPosId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(mSlotWidth, mSlotHeight)
                .setOrientation(mOrientation)
                .build();
        TTAdNative adNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        adNative.loadFullScreenVideoAd(adSlot, new FullScreenVideoLoadListener());
        return adNative;
    }

    /**
     * Show ad
     */
    private void showFullScreenVideoAd() {
        // The field is checked again inside the runnable because close() or a new load() may set
        // it to null before the UI thread runs the task.
        if (mTTFullScreenVideoAd != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showFullScreenVideoAd") {
                @Override
                public void implement() {
                    if (mTTFullScreenVideoAd != null) {
                        LOG.i(TAG, "show fullscreen video AD ...");
                        mTTFullScreenVideoAd.showFullScreenVideoAd(
                                mActivity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                    }
                }
            });
        }
    }

    @Override
    public void close() {
        // Only drops references and flags; the SDK ad object is not released here, and the next
        // load() starts a fresh request.
        mTTAdNative = null;
        mTTFullScreenVideoAd = null;
        mHasShowDownloadActive = false;
        mAdLoaded = false;
        mNeedShowAd = false;
    }

    @Override
    public void load() throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        if (mTTAdNative == null) {
            callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());
            // A new request discards the previous ad and any pending show.
            mTTFullScreenVideoAd = null;
            mHasShowDownloadActive = false;
            mAdLoaded = false;
            mNeedShowAd = false;
            mTTAdNative = loadFullScreenVideoAd(mPosId);
        }
    }

    @Override
    public void setNewUserProtect(boolean isOpen) {

    }

    @Override
    public void setOrientation(int orientation) {
        // 2 selects landscape; every other value, including 0 and 1, selects portrait.
        if (orientation == 2) {
            mOrientation = TTAdConstant.HORIZONTAL;
        } else {
            mOrientation = TTAdConstant.VERTICAL;
        }
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public void show() {
        // With no request started, show() does nothing. A loaded ad plays at once; otherwise the
        // request is remembered in mNeedShowAd and served by onFullScreenVideoAdLoad.
        if (mTTAdNative != null) {
            if (mTTFullScreenVideoAd != null && mAdLoaded) {
                showFullScreenVideoAd();
            } else {
                mNeedShowAd = true;
            }
        }
    }

    /**
     * Load listener
     */
    public class FullScreenVideoLoadListener implements TTAdNative.FullScreenVideoAdListener {

        @Override
        public void onError(int code, String message) {
            LOG.w(TAG, "load fullscreen video AD failed: code=" + code + ", message=" + message);
            String desc = code + ":" + message;
            // mTTAdNative is cleared after an error, so load() can request again, and a pending
            // show is dropped.
            mTTAdNative = null;
            mNeedShowAd = false;
            callbackToFail(SourceEnum.CSJ.toString(), mPosId, desc);
        }

        @Override
        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
            // The ad is stored and its listeners are bound before any pending show plays it; the
            // loaded callback fires last.
            mTTFullScreenVideoAd = ad;
            mAdLoaded = true;
            bindAdListener(mTTFullScreenVideoAd);
            LOG.i(TAG, "load fullscreen video AD (cached): CP=" + mTTFullScreenVideoAd.getMediaExtraInfo());
            if (mNeedShowAd){
                mNeedShowAd = false;
                showFullScreenVideoAd();
            }

            callbackToLoadAd(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onFullScreenVideoCached() {
            LOG.d(TAG, "load fullscreen video AD done");
        }
    }

    /**
     * Interaction listener
     */
    public class FullScreenVideoInteractionListener implements TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

        @Override
        public void onAdShow() {
            LOG.d(TAG, "fullscreen video AD show");
            callbackToShow(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onAdVideoBarClick() {
            LOG.d(TAG, "fullscreen video AD clicked");
            callbackToClicked(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onAdClose() {
            LOG.i(TAG, "fullscreen video AD close");
            callbackToClose(SourceEnum.CSJ.toString(), mPosId);
            // After this, mAdLoaded is false while mTTAdNative stays set. A later show() only sets
            // mNeedShowAd, and load() sends no request until close() runs.
            mAdLoaded = false;
        }

        @Override
        public void onVideoComplete() {
            LOG.i(TAG, "fullscreen video AD complete");
            callbackToComplete(SourceEnum.CSJ.toString(), mPosId);
        }

        @Override
        public void onSkippedVideo() {
            LOG.i(TAG, "fullscreen video AD skipped");
        }
    }

    /**
     * Download listener
     */
    public class FullScreenVideoAppDownloadListener implements TTAppDownloadListener {

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String filename, String appName) {
            LOG.i(TAG, "fullscreen video AD downloading: total=" + totalBytes + ", curr=" + currBytes);
            // The start message is logged only once per load; load() and close() reset the flag.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                LOG.i(TAG, "fullscreen video AD downloading: start");
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String filename, String appName) {
            LOG.i(TAG, "fullscreen video AD download paused");
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String filename, String appName) {
            LOG.i(TAG, "fullscreen video AD download failed");
        }

        @Override
        public void onInstalled(String filename, String appName) {
            LOG.i(TAG, "fullscreen video AD installed");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String filename, String appName) {
            LOG.i(TAG, "fullscreen video AD download finished");
        }

        @Override
        public void onIdle() {
            LOG.i(TAG, "fullscreen video AD idle");
        }
    }
}
