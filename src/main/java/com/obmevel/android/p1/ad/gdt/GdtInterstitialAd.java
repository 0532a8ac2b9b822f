/*
 * Wraps one ad SDK unified interstitial ad behind the InterstitialAd interface. load() builds and
 * starts loading a single SDK ad object on the UI thread. It does nothing when the position id is
 * INVALID_POSID or an object already exists. show() pops the ad up at once if it has been
 * received. Otherwise it leaves a pending flag that the listener's onADReceive acts on. close()
 * detaches and tears down the object, and a no-ad callback goes through close(), so the next
 * load() builds a fresh one.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtInterstitialAd extends BasicAd implements InterstitialAd {

    /**
     * Null means no ad object: load() sets it, and close(), which onNoAD also calls, clears it.
     */
    private UnifiedInterstitialAD mUnifiedInterstitialAD;
    /**
     * Set only by onADReceive and reset to false whenever a new ad object is built.
     */
    private boolean mAdLoaded = false;
    /**
     * Set by show() when the ad has not arrived yet; onADReceive consumes it once.
     */
    private boolean mNeedShowAd = false;

    public GdtInterstitialAd(Activity context) {
        super(context, "GdtInterstitialAd");
    }

    /**
     * Load is reported with mPosId, but the SDK object is built with the id passed in. The
     * listener given to the SDK records when the ad is received.
     */
    private UnifiedInterstitialAD loadInterstitialAd(String interstitialPosId) {
        LOG.i(TAG, "load interstitial AD: interstitialPosId=" + interstitialPosId);
        this.callbackToLoad(SourceEnum.GDT.toString(), mPosId);
        UnifiedInterstitialAD unifiedInterstitialAD = new UnifiedInterstitialAD(mActivity, interstitialPosId, new EmptyAdListener());
        setVideoOption(unifiedInterstitialAD); // 视频相关设置，使用UnifiedInterstitialAD时可能会使用到。
        unifiedInterstitialAD.loadAD();
        return unifiedInterstitialAD;
    }

    private void setVideoOption(UnifiedInterstitialAD iad) {
        iad.setVideoOption(new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build());
    }

    /**
     * synchronized covers only the outer null check, so the posted task checks again on the UI
     * thread, because two tasks queued before either runs would both have seen null.
     */
    @Override public synchronized void load() throws Exception {
        if(INVALID_POSID.equals(mPosId)) { return; }
        if(mUnifiedInterstitialAD == null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("loadInterstitialAd") {
                @Override public void implement() {
                    if(mUnifiedInterstitialAD == null) {
                        callbackSetSdkVersion(SourceEnum.GDT.toString(), "4.310.1180");
                        // Both flags are reset before the new object exists, so state left from an
                        // earlier ad cannot cause an early popup.
                        mAdLoaded = false;
                        mNeedShowAd = false;
                        mUnifiedInterstitialAD = loadInterstitialAd(mPosId);
                    }
                }
            });
        }
    }

    /**
     * If load() has posted its task but it has not run yet, the field is still null and this call
     * is dropped without setting the pending flag.
     */
    @Override public void show()  {
        if(mUnifiedInterstitialAD != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showAsPopupWindow") {
                @Override public void implement() {
                    if(mUnifiedInterstitialAD != null) {
                        if(mAdLoaded) {
                            mUnifiedInterstitialAD.showAsPopupWindow(mActivity);
                        } else {
                            mNeedShowAd = true;
                        }
                    }
                }
            });
        }
    }

    @Override public void close() {
        // The field is cleared before the SDK calls so later show() or load() calls see no ad;
        // close and destroy failures are swallowed so both steps are always attempted.
        UnifiedInterstitialAD unifiedInterstitialAD = mUnifiedInterstitialAD;
        mUnifiedInterstitialAD = null;
        if(unifiedInterstitialAD != null) {
            try { unifiedInterstitialAD.close(); } catch(Throwable e) { }
        }
        if(unifiedInterstitialAD != null) {
            try { unifiedInterstitialAD.destroy(); } catch(Throwable e) { }
        }
    }

    @Override
    public void setNewUserProtect(boolean isNeedProtectNewUser) { }

    @Override
    public void setSlotViewSize(int slotWidth, int slotHeight) { }

    public class EmptyAdListener implements UnifiedInterstitialADListener {
        public void onADReceive() {
            mAdLoaded = true;
            // The flag is cleared before showing so a repeated receive cannot pop the ad up twice.
            if(mNeedShowAd && mUnifiedInterstitialAD != null) {
                mNeedShowAd = false;
                mUnifiedInterstitialAD.showAsPopupWindow(mActivity);
            }
        }

        public void onVideoCached() { }

        /**
         * Going through close() nulls the field, which lets the next load() retry with a new
         * object.
         */
        public void onNoAD(AdError adError) { GdtInterstitialAd.this.close(); }

        public void onADOpened() { }

        public void onADExposure() { }

        public void onADClicked() { }

        public void onADLeftApplication() { }

        public void onADClosed() { }

        public void onRenderSuccess() { }

        public void onRenderFail() { }
    }

}
