/*
 * Loads a native ad by trying configured source slots in order, building a GDT or CSJ native ad
 * for the first slot whose source is supported and whose setup does not throw. The caller's views
 * arrive as a keyed map through setContainerView and must be set before load, because each source
 * attempt reads it. Events from the chosen source come back through NativeAdEventRelay, which
 * forwards them to the BasicAdStub callbacks. On asynchronous failure the relay calls load(1)
 * again, advancing to the next slot. mCnt, the view map and the slot size are stored first and
 * then passed to whichever source is built.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedAD;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.common.log.LOG;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeUnifiedAdStub extends BasicAdStub implements INativeUnifiedAD {
    /**
     * The source ad currently in use; load treats null as "nothing loaded yet" and rebuilds the
     * slot list in that case.
     */
    INativeUnifiedAD mNativeUnifiedAD;
    protected boolean isNewUserProtect;
    /**
     * Count handed to the source's load or loadCache call; retries from the relay set it to 1.
     */
    private int mCnt = 0;

    private SourceSlot mSourceSlot;

    /**
     * Caller views keyed by names such as "ad_container", "container", "img_poster", "img_logo",
     * "text_title" and "text_desc".
     */
    private Map<String, View> mViewMap;
    /**
     * -1 means no size was set; see the check before setSlotViewSize in loadSourceAd.
     */
    private int mSlotWidth = -1;
    private int mSlotHeight = -1;

    public NativeUnifiedAdStub(Activity activity) {
        super(activity, "NativeUnifiedAdStub");
    }

    public NativeUnifiedAdStub(Context context) {
        super(context, "NativeUnifiedAdStub");
    }

    /**
     * Returns null when the source is unknown, unsupported or throws during setup, which makes the
     * load loops move on to the next slot. Only failures thrown here count; failures reported
     * later arrive through the relay.
     */
    private INativeUnifiedAD loadSourceAd(SourceSlot sourceSlot, boolean cache) throws Exception {
        INativeUnifiedAD ad = null;
        if (SourceEnum.GDT.codeEquals(sourceSlot.getSource())) {
            if (GdtInit.support()) {
                ensureGdtAdInited();
                try {
                    // Uses the Activity when there is one, otherwise the Context passed to the
                    // other constructor.
                    GdtNativeUnifiedAD gdtUnifiedNativeAd = new GdtNativeUnifiedAD(mActivity == null ? mContext : mActivity);
                    // GDT gets the whole view map, so the ad-only container is hidden and emptied
                    // first to avoid showing views left from an earlier ad.
                    FrameLayout container = (FrameLayout) mViewMap.get("ad_container");
                    if (container != null) {
                        container.setVisibility(View.GONE);
                        container.removeAllViews();
                    }
                    gdtUnifiedNativeAd.setOnAdEventListener(new NativeAdEventRelay());
                    gdtUnifiedNativeAd.setContainerView(mViewMap);
                    gdtUnifiedNativeAd.setSlotId(sourceSlot.getPosid());
                    if (cache) {
                        gdtUnifiedNativeAd.loadCache(mCnt);
                    } else {
                        gdtUnifiedNativeAd.load(mCnt);
                    }
                    ad = gdtUnifiedNativeAd;
                } catch (Throwable e) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");

        } else if (SourceEnum.CSJ.codeEquals(sourceSlot.getSource())) {
            if (CsjInit.support()) {
                ensureCsjAdInited();
                try {
                    CsjNativeExpressAd csjNativeAd = new CsjNativeExpressAd(mActivity);
                    // A missing view map throws here and is caught, so this slot is skipped.
                    final ViewGroup container = (ViewGroup) mViewMap.get("ad_container");
                    if (container != null) {
                        // CSJ renders into ad_container alone: the caller's own "container" is
                        // hidden, the ad container is shown, and the text and image views are
                        // blanked.
                        View preAdContainer = mViewMap.get("container");
                        preAdContainer.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        resetAdViews();
                        csjNativeAd.setContainerView(container);
                    }
                    csjNativeAd.setOnAdEventListener(new NativeAdEventRelay());
                    csjNativeAd.setSlotId(sourceSlot.getPosid());
                    // The size is forwarded if either side is positive, so setSlotViewSize(300,
                    // -1) passes both 300 and -1.
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        csjNativeAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    csjNativeAd.setNewUserProtect(isNewUserProtect);
                    csjNativeAd.load(mCnt);
                    // Unlike the GDT path, CSJ is shown straight after load.
                    csjNativeAd.show();
                    ad = csjNativeAd;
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
     * Each cast and call throws if its key is missing or holds another view type; the catch then
     * skips any resets still pending.
     */
    private void resetAdViews() {
        try {
            ImageView imageView = (ImageView) mViewMap.get("img_poster");
            imageView.setImageBitmap(null);

            imageView = (ImageView) mViewMap.get("img_logo");
            imageView.setImageBitmap(null);

            TextView textView = (TextView) mViewMap.get("text_title");
            textView.setText("");
            textView = (TextView) mViewMap.get("text_desc");
            textView.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by onLoadFail and onError and only incremented there, so the relay triggers at most
     * three retries in total; a fourth failure is only reported.
     */
    private int errorCount = 0;
    public class NativeAdEventRelay implements OnAdEventListener {

        @Override
        public void toLoad(String source, String posid) {
            callbackToLoad(source, posid);
        }

        @Override
        public void onLoadSuccess(String source, String posid, String info) {
            // Empties the slot list after a success, so a later load, finding it null or empty,
            // calls initSourceSlots again.
            cleanSourceSlots();
            callbackOnLoadSuccess(source, posid, info);
        }

        @Override
        public void onLoadFail(String source, String posid, String info) {
            callbackOnLoadFail(source, posid, info);
            // The failure is reported before the limit check, so callers hear about every failure,
            // including those that get no retry.
            if (errorCount >= 3) return;
            errorCount++;
            if (hasNextSourceSlot()) {
                try {
                    // The ad is already non-null here, so load keeps the current slot list and
                    // takes the next slot instead of starting over.
                    load(1);
                } catch (Exception e) {
                    callbackOnError(source, posid, e);
                }
            }
        }

        @Override
        public void onError(String source, String posid, Exception e) {
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + e);
            callbackOnError(source, posid, e);
            if (errorCount >= 3) return;
            errorCount++;
            if (hasNextSourceSlot()) {
                try {
                    load(1);
                } catch (Exception reload_e) {
                    callbackOnError(source, posid, reload_e);
                }
            }
        }

        @Override
        public void onAdShowed(String source, String posid, HashMap extras) {
            callbackOnAdShowed(source, posid, extras);
        }

        @Override
        public void onAdClicked(String source, String posid, HashMap extras) {
            callbackOnAdClicked(source, posid);
        }

        @Override
        public void onAdNoShow(String source, String posid, String err_msg) {
            callbackOnAdNoShow(source, posid, err_msg);
        }

        @Override
        public void onClosed(String source, String posid) {
            callbackOnClosed(source, posid);
        }
    }

    @Override
    public void load(int cnt) throws Exception {
        mCnt = cnt;
        if (mNativeUnifiedAD == null || mSourceSlots == null || mSourceSlots.size() == 0) {
            initSourceSlots();
        }
        do {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw (new Exception("no suitable source slot"));
            }
            mNativeUnifiedAD = loadSourceAd(mSourceSlot, false);
        } while (mNativeUnifiedAD == null);
    }

    @Override
    public void loadCache(int cnt) throws Exception {
        mCnt = cnt;
        if (mNativeUnifiedAD == null) {
            initSourceSlots();
        }
        do {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw (new Exception("no suitable source slot"));
            }
            mNativeUnifiedAD = loadSourceAd(mSourceSlot, true);
        } while (mNativeUnifiedAD == null);
    }

    @Override
    public void onResume() {
        if (mNativeUnifiedAD != null) {
            mNativeUnifiedAD.onResume();
        }
    }

    @Override
    public void setContainerView(Map<String, View> container) throws Exception {
        mViewMap = container;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        this.isNewUserProtect = newUserProtect;
    }

    public void setSlotViewSize(int width, int height) {
        this.mSlotWidth = width;
        this.mSlotHeight = height;
    }
}
