/*
 * Fills a native express slot with a Google Mobile Ads interstitial. load requests the ad with the
 * activity when one is set, otherwise with the plain context. The load callback stores the ad,
 * reports success, wires its full-screen events to the BasicAd callbacks, and shows it at once if
 * show() was called earlier. show displays a stored ad only when there is both an ad and an
 * activity; otherwise it records the request in mNeedShow. Dismissal, a failed show, a failed load
 * or close clears the stored ad, so a new load is needed before the next show.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

/**
 * A native slot with layout type 5, filled by a Google interstitial: it shows on show(), or as soon
 * as it loads when show() came first.
 */
public class InterstitialAd extends BasicAd implements NativeExpressAd {

    /**
     * Null until a load succeeds, and null again after dismissal, a failed show, a failed load or
     * close.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAd;
    /**
     * Set when show() could not run yet; onAdLoaded reads it so the ad appears as soon as it
     * arrives.
     */
    private boolean mNeedShow = false;

    public InterstitialAd(Context context) {
        super(context, "GoogleInterstitialNativeAd");
    }

    @Override
    public void setContainerView(ViewGroup container) {
        // not support: the ad is full screen
    }

    @Override
    public void setSlotViewSize(int dpWidth, int dpHeight) {
        // not support
    }

    @Override
    public void setNewUserProtect(boolean enable) {
        // not support
    }

    /**
     * One interstitial is requested per call, whatever adCount is.
     */
    @Override
    public void load(int adCount) throws Exception {
        callbackToLoad(SourceEnum.GOOGLE.toString(), mPosId);
        com.google.android.gms.ads.interstitial.InterstitialAd.load(mActivity != null ? mActivity : mContext, mPosId,
                new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), mPosId, mAdType);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mInterstitialAd = null;
                        callbackOnClosed(SourceEnum.GOOGLE.toString(), mPosId);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        mInterstitialAd = null;
                        callbackOnAdNoShow(SourceEnum.GOOGLE.toString(), mPosId, adError.getMessage());
                    }

                    @Override
                    public void onAdImpression() {
                        callbackOnAdShowed(SourceEnum.GOOGLE.toString(), mPosId, null);
                    }
                });
                // Example: show() is called before loading finishes, so mNeedShow is true, and the
                // ad is shown here right after it loads.
                if (mNeedShow) {
                    show();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
                LOG.d(TAG, "on load fail: code=" + loadAdError.getCode() + ", msg=" + loadAdError);
                callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error=" + loadAdError);
            }
        });
    }

    /**
     * Sends the same request as load; nothing is cached separately.
     */
    @Override
    public void loadCache(int adCount) throws Exception {
        load(adCount);
    }

    @Override
    public void show() {
        // Prefers mActivity and falls back to mContext only when mContext is itself an Activity,
        // because showing the interstitial needs one.
        Activity activity = mActivity != null ? mActivity : (mContext instanceof Activity ? (Activity) mContext : null);
        if (mInterstitialAd != null && activity != null) {
            mNeedShow = false;
            mInterstitialAd.show(activity);
        } else {
            // Example: no ad yet, or no activity, so the flag is kept and the next successful load
            // calls show again.
            mNeedShow = true;
        }
    }

    @Override
    public void close() {
        // Also drops a pending show, so a load that finishes after close does not display the ad.
        mNeedShow = false;
        mInterstitialAd = null;
    }
}
