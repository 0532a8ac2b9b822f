/*
 * Wraps a rewarded video ad. load creates and requests an SDK ad only when none is held, and show
 * plays it or defers playback until it has loaded. The listener tracks the loaded state and the
 * reward flag, and it drops the ad on close or error so the next load creates a fresh one.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

public class GdtRewardVideoAd extends BasicAd implements RewardVideoAd {
    private RewardVideoAD mRewardVideoAD;
    /**
     * Set by onADLoad and cleared on close; show uses it to decide between playing now and
     * deferring.
     */
    private boolean mAdLoaded = false;
    /**
     * Set when show is called before the ad has loaded, so onADLoad plays it as soon as it
     * arrives.
     */
    private boolean mNeedShowAd = false;
    /**
     * True only between onReward and onADClose; a new load also resets it.
     */
    private boolean mRewarded = false;

    public GdtRewardVideoAd(Activity act) {
        super(act, "GdtRewardVideoAd");
    }

    private RewardVideoAD loadRewardVideoAd(String posId) throws Exception {
        LOG.i(TAG, "load reward video AD: posId=" + posId);

        RewardVideoAD ad = new RewardVideoAD(mActivity, posId, new RewardVideoListener(), true);
        ad.loadAD();
        return ad;
    }

    @Override
    public boolean getRewarded() {
        return mRewarded;
    }

    /**
     * Synchronized, and it only creates an ad when none is held, so repeated calls while a request
     * is pending do nothing. The flags are reset before the new request starts.
     */
    @Override
    public synchronized void load() throws Exception {
        if (INVALID_POSID.equals(mPosId)) return;
        if (mRewardVideoAD == null) {

            //reset状态
            mAdLoaded = false;
            mNeedShowAd = false;
            mRewarded = false;

            mRewardVideoAD = loadRewardVideoAd(mPosId);
        }
    }

    @Override
    public void setNewUserProtect(boolean bln) {
    }

    @Override
    public void show() {
        if (mAdLoaded) {
            if (mRewardVideoAD != null) {
                mRewardVideoAD.showAD();
            }
        } else {
            mNeedShowAd = true;
        }
    }

    /**
     * Callbacks from the SDK ad; they update the shared flags and the held ad reference.
     */
    public class RewardVideoListener implements RewardVideoADListener {
        @Override
        public void onADLoad() {
            LOG.d(TAG, "onADLoad");
            mAdLoaded = true;
            // 加载前已请求展示，加载完成后立即展示
            if (mNeedShowAd && mRewardVideoAD != null) {
                mRewardVideoAD.showAD();
            }
        }

        @Override
        public void onVideoCached() {
            LOG.d(TAG, "onVideoCached");
        }

        @Override
        public void onADShow() {
            LOG.d(TAG, "onADShow");

            callbackOnAdShowed(SourceEnum.GDT.toString(), mPosId, null);
        }

        @Override
        public void onADExpose() {
            LOG.d(TAG, "onADExpose");
        }

        @Override
        public void onReward() {
            LOG.d(TAG, "onReward");
            mRewarded = true;
        }

        @Override
        public void onADClick() {
            LOG.d(TAG, "onADClick");
        }

        @Override
        public void onVideoComplete() {
            LOG.d(TAG, "onVideoComplete");
        }

        /**
         * Clearing the ad reference here lets the next load create a new request, and it resets
         * the reward flag for that round.
         */
        @Override
        public void onADClose() {
            LOG.d(TAG, "onADClose");

            mAdLoaded = false;
            mRewarded = false;
            mRewardVideoAD = null;
        }

        /**
         * Drops the ad so the next load starts over, and reports the failure as "code:message".
         */
        @Override
        public void onError(AdError adError) {
            LOG.d(TAG, "onError: " + adError.getErrorCode() + " " + adError.getErrorMsg());
            mRewardVideoAD = null;
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, adError.getErrorCode() + ":" + adError.getErrorMsg());
        }
    }
}
