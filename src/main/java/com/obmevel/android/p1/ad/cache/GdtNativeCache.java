/*
 * Loads template ad views through the NativeExpressAD SDK into the per-position cache inherited
 * from NativeCacheFactory. loadExpressAd records the requested width and builds an ad size from it
 * and a fixed height. It then sets muted video autoplay and starts the load. A listener created
 * for that request writes any non-empty result into adMap under its position id, stamped with the
 * load time. Every other SDK callback, including the no-ad error, has an empty body, so a failure
 * leaves the cache unchanged.
 */
package com.obmevel.android.p1.ad.cache;

import android.content.Context;

import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeCache extends NativeCacheFactory<NativeExpressADView> {
    private final static String TAG = "GdtNativeCache";
    private static GdtNativeCache gdtNativeCache;
    /**
     * This height goes with every request; the width comes from the latest loadExpressAd call.
     */
    private int mSlotHeight = 300;
    private int mSlotWidth;

    public GdtNativeCache(Context context) {
        super(context);
    }

    /**
     * Reads mSlotWidth, so it must run after loadExpressAd has stored the width, which the order
     * in that method ensures.
     */
    private ADSize getDefaultADSize() {
        return new ADSize(mSlotWidth, mSlotHeight);
    }

    /**
     * Uses the same lazy single-instance pattern as the other cache, and the first context wins.
     * The constructor is public, so an instance built directly has its own separate adMap.
     */
    public static GdtNativeCache getInstance(Context context) {
        if (gdtNativeCache == null) {
            synchronized (GdtNativeCache.class) {
                if (gdtNativeCache == null) {
                    gdtNativeCache = new GdtNativeCache(context);
                }
            }
        }
        return gdtNativeCache;
    }

    @Override
    public void loadExpressAd(String posId, int loadSize, int slotWidth) {
        // Must be stored before getDefaultADSize reads it two lines below.
        this.mSlotWidth = slotWidth;
        GdtExpressAdListener myADListener = new GdtExpressAdListener();
        myADListener.setPosId(posId);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(mContext, getDefaultADSize(), posId, myADListener);
        // Video in these ads starts muted. The autoplay policy value is passed to the SDK as
        // given.
        VideoOption videoOption = new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1)
                .build();
        nativeExpressAD.setVideoOption(videoOption);
        nativeExpressAD.loadAD(loadSize);
    }

    public class GdtExpressAdListener implements NativeExpressAD.NativeExpressADListener{
        public String posId;
        public void setPosId(String posId) {
            this.posId = posId;
        }

        @Override
        public void onNoAD(AdError adError) {

        }

        @Override
        public void onADLoaded(List<NativeExpressADView> list) {
            if (list == null || list.size() == 0) return;
            AdData<NativeExpressADView> adData = new AdData<>();
            adData.lastLoadAdTime = System.currentTimeMillis();
            adData.adList.addAll(list);
            // Replaces any earlier entry for this posId instead of adding to it.
            adMap.put(posId, adData);
            LOG.e(TAG, "Usable AD size1:" + list.size());
        }

        @Override
        public void onRenderFail(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADExposure(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClicked(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADClosed(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

        }

        @Override
        public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

        }
    }

}
