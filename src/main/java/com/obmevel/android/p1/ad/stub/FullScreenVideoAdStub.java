/*
 * Loads one full-screen video ad through a chain of provider ads and exposes it through the
 * FullScreenVideoAd interface. load() fills the slot queue, then takes slots in order until one
 * yields a provider ad, which becomes mFullScreenVideoAd and receives show() and close(). Each
 * provider ad reports to its own SourceEventListener, which forwards events to the stub's
 * callbacks. On onError it drops the current ad and tries the next queued slot, showing the new ad
 * if show() was already requested. Orientation and view size are copied into each provider ad as
 * it is built, so set them before load().
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjFullScreenVideoAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.gdt.GdtFullScreenVideoAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UUIDUtils;

import java.util.HashMap;

/**
 * <pre>
 *     desc   : source ad stub
 * </pre>
 */
public class FullScreenVideoAdStub extends BasicAdStub implements FullScreenVideoAd {

    /**
     * When true, load() reports an error and does nothing else.
     */
    protected boolean        isNewUserProtect = false;
    private   FullScreenVideoAd mFullScreenVideoAd;
    private   int               mOrientation;
    private   SourceSlot        mSourceSlot;
    /**
     * -1 means not set; the size is passed on only when at least one side is positive.
     */
    private   int               mSlotWidth       = -1, mSlotHeight = -1; // 广告内容展示的view的宽高px
    /**
     * Set by show() and cleared by close(); it lets an ad built during an onError fallback be
     * shown without another show() call.
     */
    private   boolean           mNeedShow        = false;

    public FullScreenVideoAdStub(Activity activity) {
        super(activity, "FullScreenVideoAdStub");
    }

    /**
     * 加载广告
     */
    private FullScreenVideoAd loadNextSourceAd(SourceSlot slot) throws Exception {
        // Only two source codes are handled. Unknown sources, unsupported providers and any
        // Throwable from building or loading the ad all log and return null, so loadSourceAd moves
        // on to the next slot.
        if (SourceEnum.GDT.codeEquals(slot.getSource())) {
            if (GdtInit.support()) {
                this.ensureGdtAdInited();
                try {
                    GdtFullScreenVideoAd fullScreenVideoAd = new GdtFullScreenVideoAd(mActivity);
                    fullScreenVideoAd.setOrientation(mOrientation);
                    // Each provider ad gets a new listener, so its callbacks update this stub's
                    // current ad.
                    fullScreenVideoAd.setOnAdEventListener(new SourceEventListener());
                    fullScreenVideoAd.setSlotId(slot.getPosid());
                    // 设置view宽高
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        fullScreenVideoAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    fullScreenVideoAd.load();
                    return fullScreenVideoAd;
                } catch (Throwable t) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + t);
                }
            } else {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
            }
        } else if (SourceEnum.CSJ.codeEquals(slot.getSource())) {
            if (CsjInit.support()) {
                this.ensureCsjAdInited();
                try {
                    CsjFullScreenVideoAd fullScreenVideoAd = new CsjFullScreenVideoAd(mActivity);
                    fullScreenVideoAd.setOrientation(mOrientation);
                    fullScreenVideoAd.setOnAdEventListener(new SourceEventListener());
                    fullScreenVideoAd.setSlotId(slot.getPosid());
                    // 设置view宽高
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        fullScreenVideoAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    fullScreenVideoAd.load();
                    return fullScreenVideoAd;
                } catch (Throwable t) {
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + t);
                }
            } else {
                LOG.e(TAG, "load csj ad failed(unsupported) ...");
            }
        } else {
            LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
        }
        return null;
    }

    /**
     * 加载来源广告
     */
    private void loadSourceAd() throws Exception {
        SourceSlot slot;
        // Each pass removes one slot and records it in mSourceSlot for error logs. A failed slot
        // is not put back: with the queue [unknown source, supported slot], the first pass returns
        // null and the second sets mFullScreenVideoAd. An empty queue throws.
        do {
            slot = nextSourceSlot();
            mSourceSlot = slot;
            if (slot == null) {
                throw new Exception("no suitable source slot");
            }
        } while ((mFullScreenVideoAd = loadNextSourceAd(slot)) == null);
        // Reported with the source of the slot that produced the ad.
        this.update(mSourceSlot.getSource());
    }

    @Override
    public void close() {
        // Cleared first so a fallback ad built after this call is not shown.
        mNeedShow = false;
        if (mFullScreenVideoAd != null) {
            mFullScreenVideoAd.close();
        }
    }

    /**
     * 加载广告
     */
    @Override
    public synchronized void load() throws Exception {
        // While new-user protection is on, the listener is told if one is set, and the method
        // returns without loading or throwing.
        if (isNewUserProtect) {
            if (mOnAdEventListener != null) {
                mOnAdEventListener.onError(null, mPosId, new Exception("is new user, don't to load"));
            }
            return;
        } else if (mFullScreenVideoAd == null) {
            this.initSourceSlots();
            this.loadSourceAd();
            return;
        }
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        isNewUserProtect = newUserProtect;
    }

    @Override
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public void show() {
        // The flag is set even when no ad exists yet; only the fallback in onError reads it to
        // show a replacement.
        mNeedShow = true;
        if (mFullScreenVideoAd != null) {
            mFullScreenVideoAd.show();
        }
    }

    /**
     * source 广告回调
     */
    public class SourceEventListener implements OnAdEventListener {
        public String uuid = UUIDUtils.getAsString();

        public SourceEventListener() {

        }

        @Override
        public void onAdClicked(String posId, String adId, HashMap<String, String> extra) {
            FullScreenVideoAdStub.this.callbackOnAdClicked(posId, adId);
        }

        @Override
        public void onAdNoShow(String posId, String adId, String reason) {
            FullScreenVideoAdStub.this.callbackOnAdNoShow(posId, adId, reason);
        }

        @Override
        public void onAdShowed(String posId, String adId, HashMap<String, String> extra) {
            // The provider's extra map is dropped and null is forwarded.
            FullScreenVideoAdStub.this.callbackOnAdShowed(posId, adId, null);
        }

        @Override
        public void onClosed(String posId, String adId) {
            // Clearing the ad lets the next load() build a new one.
            mFullScreenVideoAd = null;
            FullScreenVideoAdStub.this.callbackOnClosed(posId, adId);
        }

        @Override
        public void onError(String posId, String adId, Exception error) {
            // Cleared before the fallback, so load() is not blocked by a failed ad when nothing
            // replaces it.
            mFullScreenVideoAd = null;
            // Falls back to the next queued slot and shows the replacement if show() was already
            // requested. When the queue is empty or the reload throws, the error is passed to
            // the outer listener.
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + error);
            if (hasNextSourceSlot()) {
                try {
                    loadSourceAd();
                    if (mNeedShow && mFullScreenVideoAd != null) {
                        mFullScreenVideoAd.show();
                    }
                } catch (Exception e) {
                    // Forwards the provider's original error, not the exception thrown by the
                    // reload.
                    FullScreenVideoAdStub.this.callbackOnError(posId, adId, error);
                }
            } else {
                FullScreenVideoAdStub.this.callbackOnError(posId, adId, error);
            }
        }

        @Override
        public void onLoadFail(String posId, String adId, String reason) {
            // Unlike onError, a load failure tries no further slot; it only clears the ad and
            // forwards the reason.
            mFullScreenVideoAd = null;
            FullScreenVideoAdStub.this.callbackOnLoadFail(posId, adId, reason);
        }

        @Override
        public void onLoadSuccess(String posId, String adId, String nativeExpressView) {
            FullScreenVideoAdStub.this.callbackOnLoadSuccess(posId, adId, nativeExpressView);
        }

        @Override
        public void toLoad(String posId, String adId) {
            FullScreenVideoAdStub.this.callbackToLoad(posId, adId);
        }
    }
}
