/*
 * Loads a CSJ reward video ad for an activity, shows it full screen, and records whether the video
 * played to the end. load() resets state and starts a request whose callbacks land on
 * RewardVideoLoadListener. onRewardVideoAdLoad keeps the ad and binds RewardInteractionListener,
 * and onRewardVideoCached marks it prepared. show() plays at once only when the ad is held and
 * cached; otherwise it sets mNeedShowAd, which either load callback acts on. showRewardVideoAd
 * clears that flag so a pending show is made once, and getRewarded() reports the flag set by
 * onVideoComplete.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.SystemUtils;

/**
 * CSJ激励视频广告
 */
public class CsjRewardVideoAd extends BasicAd implements RewardVideoAd {

    private TTAdNative mTTAdNative;
    /**
     * The loaded ad; set by onRewardVideoAdLoad and cleared when load() starts a new request.
     */
    private TTRewardVideoAd mTTRewardVideoAd;
    private boolean mHasShowDownloadActive = false;
    /**
     * Set only by onRewardVideoCached; show() needs it together with a held ad.
     */
    private boolean mAdPrepared = false;
    /**
     * Pending show request; showRewardVideoAd clears it before posting, so only the first load
     * callback that sees it acts on it.
     */
    private boolean mNeedShowAd = false;
    /**
     * True once onVideoComplete fires for the current load; load() resets it, and onRewardVerify
     * does not change it.
     */
    private boolean mRewarded = false;

    public CsjRewardVideoAd(Activity activity) {
        super(activity, "CsjRewardVideoAd");
    }

    /**
     * The download listener is bound only for download-type ads, and no dislike callback is set
     * for this ad type.
     */
    private void bindAdListener(TTRewardVideoAd ad) {
        ad.setRewardAdInteractionListener(new RewardInteractionListener());
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new AppDownloadListener());
        }
    }

    /**
     * Requests one reward video sized to the screen in dp, in vertical orientation, with fixed
     * reward, user and extra values, and returns the loader at once.
     */
    private TTAdNative loadRewardVideoAd(String posId) throws Exception {
        LOG.i(TAG, "load reward video AD: posId=" + posId);
        callbackToLoad(SourceEnum.CSJ.toString(), this.mPosId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setRewardName("金币") // reward name
                .setRewardAmount(3)  // reward amount
                .setUserID("1")  // userId
                .setExpressViewAcceptedSize(SystemUtils.getScreenWidthDp(mActivity), SystemUtils.getScreenHeightDp(mActivity))
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL) // vertical screen
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadRewardVideoAd(adSlot, new RewardVideoLoadListener());
        return ttAdNative;
    }

    private void showRewardVideoAd() {
        // Cleared before the null check, so the pending request is dropped even when no ad is
        // held.
        mNeedShowAd = false;
        if (mTTRewardVideoAd != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showRewardVideoAd") {
                @Override
                public void implement() {
                    // Checked again because load() may null the field between posting the task and
                    // running it on the UI thread.
                    if (mTTRewardVideoAd != null) {
                        LOG.i(TAG, "show reward video AD ...");
                        // Plays with the GAME_START_BONUS scene and a custom scene label.
                        mTTRewardVideoAd.showRewardVideoAd(mActivity, TTAdConstant.RitScenes.GAME_START_BONUS, "OK");
                    }
                }
            });
        }
    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public boolean getRewarded() {
        return mRewarded;
    }

    @Override
    public synchronized void load() throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // mTTAdNative is assigned only here, so once it is set, later load() calls send no new
        // request until an error clears it.
        if (mTTAdNative == null) {
            callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());
            mTTRewardVideoAd = null;
            mHasShowDownloadActive = false;
            mAdPrepared = false;
            mNeedShowAd = false;
            mRewarded = false;

            mTTAdNative = loadRewardVideoAd(this.mPosId);
        }
    }

    @Override
    public void show() {
        // Before any load, or after a load error, show() is ignored and nothing is queued.
        if (mTTAdNative != null) {
            // Example: show() called after onRewardVideoAdLoad but before onRewardVideoCached sets
            // mNeedShowAd, and the cached callback then plays the ad.
            if ((mTTRewardVideoAd != null) && mAdPrepared) {
                showRewardVideoAd();
            }
            else {
                mNeedShowAd = true;
            }
        }
    }

    public class RewardVideoLoadListener implements TTAdNative.RewardVideoAdListener {

        @Override
        public void onError(int code, String message) {
            mTTAdNative = null;
            callbackWithError(ErrorCodeDefined.PROVIDER_ERROR, "LISTENER_ERROR:" + message);
        }

        @Override
        public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
            LOG.i(TAG, "onRewardVideoAdLoad: ad=" + ad);
            // A null ad reports LOAD_RESULT_EMPTY; mTTAdNative stays set, so load() sends nothing
            // new.
            if (ad == null) {
                callbackWithError(ErrorCodeDefined.LOAD_RESULT_EMPTY);
                return;
            }

            mTTRewardVideoAd = ad;
            bindAdListener(ad);

            callbackToLoadOK();
            // Plays here even though mAdPrepared is still false; showRewardVideoAd then clears
            // mNeedShowAd, so the cached callback does not play the ad a second time.
            if (mNeedShowAd) {
                showRewardVideoAd();
            }
        }

        @Override
        public void onRewardVideoCached() {
            LOG.i(TAG, "onRewardVideoCached , play fast");
            // A show requested earlier and not yet made from onRewardVideoAdLoad is made here.
            mAdPrepared = true;

            if (mNeedShowAd) {
                showRewardVideoAd();
            }
        }
    }

    public class RewardInteractionListener implements TTRewardVideoAd.RewardAdInteractionListener {

        @Override
        public void onAdShow() {
            callbackToShow();
        }

        @Override
        public void onAdVideoBarClick() {
            callbackToClick();
        }

        @Override
        public void onAdClose() {
            // Reports the close only; no field is reset here.
            callbackToClose();
        }

        @Override
        public void onVideoComplete() {
            //播放完成回调
            LOG.i(TAG, "##onVideoComplete");
            // getRewarded() reflects this completion flag, not the result passed to
            // onRewardVerify.
            mRewarded = true;
        }

        @Override
        public void onVideoError() {
            //视频播放失败回调
            LOG.i(TAG, "#onVideoError");
            callbackWithError(ErrorCodeDefined.PROVIDER_ERROR);
        }

        /**
         * Only logs the verification values; mRewarded is not changed here.
         */
        @Override
        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
            //视频播放结束后的奖励校验回调
            LOG.i(TAG, "\n" +
                    "#verify:" + rewardVerify + "\n" +
                    "#amount:" + rewardAmount + "\n" +
                    "#name:" + rewardName);

        }

        @Override
        public void onSkippedVideo() {
            //用户点击了跳过回调
            LOG.i(TAG, "#onSkippedVideo");
        }
    }

    public class AppDownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            mHasShowDownloadActive = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Sets the flag on the first active report; later reports leave it true until onIdle.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }
}
