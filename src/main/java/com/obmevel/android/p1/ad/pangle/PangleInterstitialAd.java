/*
 * Loads a Pangle interstitial and shows it at once when it arrives, forwarding load, show and
 * click events to BasicAd. load reports the SDK version and requests an ad only while mTTAdNative
 * is null, and close sets that field back to null. show does nothing, because the ad is displayed
 * from the load callback itself.
 */
package com.obmevel.android.p1.ad.pangle;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAdLoadListener;
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialRequest;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

/**
 * 联盟广告 - 插页广告
 *
 **/
public class PangleInterstitialAd extends BasicAd implements InterstitialAd {

    private int mSlotWidth = 350;
    private int mSlotHeight = 350;

    private PAGInterstitialAd interstitialAd;

    private TTAdNative mTTAdNative;

    public PangleInterstitialAd(Activity activity) {
        super(activity, "PangleInterstitialAd");
    }

    /**
     * Reports the load start, then requests an ad for posId; the result comes back through the
     * listener, not a return value.
     */
    private void loadAd(String posId) throws Exception {
        LOG.d(TAG, "load interstitial AD: posId=" + posId);
        PAGInterstitialRequest request = new PAGInterstitialRequest();
        callbackToLoad(SourceEnum.PANGLE.toString(), mPosId);
        PAGInterstitialAd.loadAd(posId, request, new PAGInterstitialAdLoadListener() {
            @Override
            public void onAdLoaded(PAGInterstitialAd ad) {
                Log.d(TAG, "InterstitialAd loaded");
                callbackOnLoadSuccess(SourceEnum.PANGLE.toString(), mPosId, "InterstitialAd");
                // The ad is given its interaction listener, shown on the activity straight away,
                // and the reference is then dropped, so nothing is kept for a later show call.
                interstitialAd = ad;
                interstitialAd.setAdInteractionListener(new MyInterstitialAdListener(mActivity));
                interstitialAd.show(mActivity);
                interstitialAd = null;
            }

            @Override
            public void onError(int errorCode, String message) {
                LOG.e(TAG, "Callback --> onError: " + errorCode + ", " + message);
                // The numeric error code is passed to BasicAd as a string reason.
                callbackOnLoadFail(SourceEnum.PANGLE.toString(), mPosId, String.valueOf(errorCode));
            }
        });
    }

    @Override
    public synchronized void close() {
        mTTAdNative = null;
    }

    /**
     * Returns without any callback for the invalid position ID; otherwise a request is made only
     * while mTTAdNative is null.
     */
    @Override
    public synchronized void load() throws Exception {
        // 设置了未知的 POS ID，则直接返回
        if (INVALID_POSID.equals(mPosId))
            return;
        if (null == mTTAdNative) {
            callbackSetSdkVersion(SourceEnum.PANGLE.toString(), PAGSdk.getSDKVersion());
            loadAd(mPosId);
        }
    }

    @Override
    public void show() {
    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int slotWidth, int slotHeight) {
        mSlotWidth = slotWidth;
        mSlotHeight = slotHeight;
    }

    /**
     * Inner class so that the callbacks can reach BasicAd's report methods and the current mPosId
     * of the enclosing ad.
     */
    public class MyInterstitialAdListener implements PAGInterstitialAdInteractionListener {
        Context mContext;

        public MyInterstitialAdListener(Context context) {
            mContext = context;
        }

        @Override
        public void onAdClicked() {
            LOG.d(TAG, "Callback --> onAdClicked");
            callbackOnAdClicked(SourceEnum.PANGLE.toString(), mPosId);
        }

        @Override
        public void onAdShowed() {
            LOG.d(TAG, "onAdShowed");
            callbackOnAdShowed(SourceEnum.PANGLE.toString(), mPosId, null);
        }

        @Override
        public void onAdDismissed() {
            // A dismissal is only logged and produces no BasicAd callback.
            LOG.d(TAG, "Callback --> onAdDismissed");
        }
    }

}
