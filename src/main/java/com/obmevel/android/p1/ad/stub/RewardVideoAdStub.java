/*
 * Loads and shows one reward-video ad from the first GDT or CSJ source slot that can be built,
 * holding it in mRewardVideoAd. The relay clears that field on load failure, error or close, so
 * the next load starts again from a fresh slot list. Only onError falls back to the next slot, and
 * it shows the replacement if show was already requested. getRewarded reads from whichever ad is
 * currently held.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.RewardVideoAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjRewardVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtRewardVideoAd;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.common.log.LOG;

import java.util.HashMap;

public class RewardVideoAdStub extends BasicAdStub implements RewardVideoAd {
    protected boolean isNewUserProtect;
    /**
     * Set by show even before an ad exists, so an ad reached through onError fallback is shown
     * right away.
     */
    private boolean mNeedShow = false;
    private RewardVideoAd mRewardVideoAd;
    private SourceSlot mSourceSlot;

    public RewardVideoAdStub(Activity activity) {
        super(activity, "RewardVideoAdStub");
    }

    @Override
    public synchronized void load() throws Exception {
        if (isNewUserProtect) {
            if (mOnAdEventListener != null) {
                mOnAdEventListener.onError(null, mPosId, new Exception("is new user, don't to load"));
            }
            return;
        }
        if (mRewardVideoAd == null) {
            initSourceSlots();
            loadSourceAd();
        }
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        this.isNewUserProtect = newUserProtect;
    }

    @Override
    public void show() {
        mNeedShow = true;
        if (mRewardVideoAd != null) {
            mRewardVideoAd.show();
        }
    }

    @Override
    public boolean getRewarded() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.getRewarded();
        }
        return false;
    }

    /**
     * Returns null when the source is unknown, unsupported or throws during setup, so loadSourceAd
     * moves on to the next slot.
     */
    private RewardVideoAd loadNextSourceAd(SourceSlot sourceSlot) throws Exception {
        RewardVideoAd ad = null;
        if (SourceEnum.GDT.codeEquals(sourceSlot.getSource())) {
            if (GdtInit.support()) {
                ensureGdtAdInited();
                try {
                    GdtRewardVideoAd gdtRewardVideoAd = new GdtRewardVideoAd(mActivity);
                    gdtRewardVideoAd.setOnAdEventListener(new RewardAdEventRelay());
                    gdtRewardVideoAd.setSlotId(sourceSlot.getPosid());
                    gdtRewardVideoAd.load();
                    ad = gdtRewardVideoAd;
                } catch (Throwable e) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
        } else if (SourceEnum.CSJ.codeEquals(sourceSlot.getSource())) {
            if (CsjInit.support()) {
                ensureCsjAdInited();
                try {
                    CsjRewardVideoAd csjRewardVideoAd = new CsjRewardVideoAd(mActivity);
                    csjRewardVideoAd.setOnAdEventListener(new RewardAdEventRelay());
                    csjRewardVideoAd.setSlotId(sourceSlot.getPosid());
                    csjRewardVideoAd.load();
                    ad = csjRewardVideoAd;
                } catch (Throwable e) {
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else
                LOG.e(TAG, "load csj ad failed(unsupported) ...");

        } else {
            LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(sourceSlot));
        }
        return ad;
    }

    /**
     * Advances through slots until one builds, throwing when they run out; update is only reached
     * on success, with the chosen source.
     */
    private void loadSourceAd() throws Exception {
        do {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw (new Exception("no suitable source slot"));
            }
            mRewardVideoAd = loadNextSourceAd(mSourceSlot);
        } while (mRewardVideoAd == null);

        update(mSourceSlot.getSource());
    }

    public class RewardAdEventRelay implements OnAdEventListener {
        @Override
        public void toLoad(String source, String posid) {
            callbackToLoad(source, posid);
        }

        @Override
        public void onLoadSuccess(String source, String posid, String info) {
            callbackOnLoadSuccess(source, posid, info);
        }

        @Override
        public void onLoadFail(String source, String posid, String info) {
            // No fallback here, unlike onError; the next load call restarts from initSourceSlots.
            mRewardVideoAd = null;
            callbackOnLoadFail(source, posid, info);
        }

        @Override
        public void onError(String source, String posid, Exception e) {
            mRewardVideoAd = null;
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + e);
            callbackOnError(source, posid, e);
            if (hasNextSourceSlot()) {
                try {
                    loadSourceAd();
                    if (mNeedShow && mRewardVideoAd != null) {
                        mRewardVideoAd.show();
                    }
                } catch (Exception reload_e) {
                    callbackOnError(source, posid, reload_e);
                }
            }
        }

        @Override
        public void onAdShowed(String source, String posid, HashMap extras) {
            // Extras from the source are dropped; listeners always get null.
            callbackOnAdShowed(source, posid, null);
        }

        @Override
        public void onAdClicked(String source, String posid, HashMap extras) {
            callbackOnAdClicked(source, posid);
        }

        @Override
        public void onAdNoShow(String source, String posid, String infoMsg) {
            callbackOnAdNoShow(source, posid, infoMsg);
        }

        @Override
        public void onClosed(String source, String posid) {
            mRewardVideoAd = null;
            callbackOnClosed(source, posid);
        }
    }
}
