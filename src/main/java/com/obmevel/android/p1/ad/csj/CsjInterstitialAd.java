/*
 * Loads and shows one CSJ interstitial express ad for an activity and passes its lifecycle on to
 * the BasicAd callbacks. load() builds an AdSlot and starts an asynchronous request. Its result
 * arrives on ExpressLoadListener, which keeps the first ad, binds ExpressInteractionListener to it
 * and renders it. Only onRenderSuccess marks the ad prepared, so show() either opens the ad at
 * once or sets a pending flag that the render callback acts on. close() destroys the ad and resets
 * every field, which lets the next load() send a fresh request; load() and close() are
 * synchronized, while show() and the listeners are not.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

import java.util.List;

/**
 * CSJ插屏广告
 */
public class CsjInterstitialAd extends BasicAd implements InterstitialAd {

    /**
     * Non-null from the start of a load until close() or an error. load() and show() treat it as
     * the "a request exists" flag.
     */
    private TTAdNative mTTAdNative;
    /**
     * The single ad kept from the last load result; set in onNativeExpressAdLoad and cleared by
     * load() and close().
     */
    private TTNativeExpressAd mTTNativeExpressAd;
    /**
     * Accepted express view size passed to the AdSlot on the next load; it is 350 by 350 until
     * setSlotViewSize changes it, and a change does not affect a request already sent.
     */
    private int mSlotWidth = 350;
    private int mSlotHeight = 350;
    /**
     * Set when the SDK reports an active download and cleared on idle; load() and close() also
     * reset it.
     */
    private boolean mHasShowDownloadActive = false;
    /**
     * True only after onRenderSuccess; show() needs it as well as a non-null ad, because an ad
     * that has arrived but not finished rendering is not shown yet.
     */
    private boolean mAdPrepared = false;
    /**
     * A show request that arrived before the ad was ready; onRenderSuccess reads it to show the ad
     * as soon as rendering ends.
     */
    private boolean mNeedShowAd = false;

    public CsjInterstitialAd(Activity context) {
        super(context, "CsjInterstitialAd");
    }

    /**
     * Attaches the interaction and dislike listeners to a freshly loaded ad; the download listener
     * is added only when the ad's interaction type is a download.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new ExpressInteractionListener());
        bindDislikeEvent(ad);
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new AppDownloadListener());
        }
    }

    /**
     * Registers a dislike callback tied to mActivity whose handlers do nothing, so dislike choices
     * raise no callback to the caller.
     */
    private void bindDislikeEvent(TTNativeExpressAd ad) {
        ad.setDislikeCallback(mActivity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {
            }

            @Override
            public void onSelected(int position, String value) {
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Reports the load to BasicAd, requests a single express ad of width by height, and returns
     * the loader at once; the outcome arrives later on ExpressLoadListener.
     */
    private TTAdNative loadExpressAd(String posId, int width, int height) throws Exception {
        LOG.i(TAG, "load interstitial AD: posId=" + posId);
        callbackToLoad(SourceEnum.CSJ.toString(), this.mPosId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadInteractionExpressAd(adSlot, new ExpressLoadListener());
        return ttAdNative;
    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public synchronized void load() throws Exception {
        // A position id equal to INVALID_POSID makes load() return without any request or
        // callback.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // A second load() while a request or a loaded ad is held sends nothing; the fields below
        // are reset only when a new request really starts.
        if (mTTAdNative == null) {
            callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());
            mTTNativeExpressAd = null;
            mHasShowDownloadActive = false;
            mAdPrepared = false;
            mNeedShowAd = false;

            mTTAdNative = loadExpressAd(this.mPosId, mSlotWidth, mSlotHeight);
        }
    }

    @Override
    public void show() {
        // Before any load, or after close() or a load error, show() is ignored and nothing is
        // queued.
        if (mTTAdNative != null) {
            // Example: show() called after the ad arrives but before its render finishes takes the
            // else branch, and onRenderSuccess then shows the ad.
            if ((mTTNativeExpressAd != null) && mAdPrepared) {
                showAsPopupWindow();
            }
            else {
                mNeedShowAd = true;
            }
        }
    }

    private void showAsPopupWindow() {
        if (mTTNativeExpressAd != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showAsPopupWindow") {
                @Override
                public void implement() {
                    // Checked again because close() may null the field between posting the task
                    // and running it on the UI thread.
                    if (mTTNativeExpressAd != null) {
                        LOG.i(TAG, "show interstitial AD ...");
                        mTTNativeExpressAd.showInteractionExpressAd(mActivity);
                    }
                }
            });
        }
    }

    @Override
    public synchronized void close() {
        if (mTTNativeExpressAd != null) {
            try {
                LOG.i(TAG, "close interstitial AD ...");
                // Failures in destroy are swallowed so that the reset below always runs.
                mTTNativeExpressAd.destroy();
            } catch (Throwable e) {

            }
        }
        // Clearing the loader is what allows the next load() to send a new request.
        mTTAdNative = null;
        mTTNativeExpressAd = null;
        mHasShowDownloadActive = false;
        mAdPrepared = false;
        mNeedShowAd = false;
    }

    public class ExpressLoadListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            // Clearing the loader lets a later load() retry.
            mTTAdNative = null;
            callbackWithError(ErrorCodeDefined.PROVIDER_ERROR, "LISTENER_ERROR:" + message);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            LOG.i(TAG, "onNativeExpressAdLoad, ads=" + ads);
            // An empty result reports LOAD_RESULT_EMPTY and keeps no ad; the loader stays set, so
            // load() sends nothing new until close().
            if (ObjUtils.empty(ads)) {
                callbackWithError(ErrorCodeDefined.LOAD_RESULT_EMPTY);
                return;
            }
            if (ads.size() < 2) {
                LOG.w(TAG, String.format("cached AD size is %d less than 2", ads.size()));
            }

            // Only the first ad is used; any others in the list are neither bound nor rendered.
            mTTNativeExpressAd = ads.get(0);
            bindAdListener(mTTNativeExpressAd);
            // The render outcome comes back through onRenderSuccess or onRenderFail on the
            // listener bound just above.
            mTTNativeExpressAd.render();
        }
    }

    public class ExpressInteractionListener implements TTNativeExpressAd.AdInteractionListener {

        @Override
        public void onAdDismiss() {
            // Reports the close only; the ad and the loader stay set until close() runs, so load()
            // sends no new request before then.
            callbackToClose();
        }

        @Override
        public void onAdClicked(View view, int type) {
            callbackToClick();
        }

        @Override
        public void onAdShow(View view, int type) {
            callbackToShow();
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            LOG.w(TAG, "CSJ interstitial ad render failed: msg=" + msg + ", code=" + code);
            // mAdPrepared stays false, so a pending show is never made for this ad.
            callbackWithError(ErrorCodeDefined.PROVIDER_ERROR);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            mAdPrepared = true;
            LOG.i(TAG, "CSJ interstitial ad render success: width=" + width + ", height=" + height);
            // Load success is reported only after rendering, not when the ad list arrives.
            callbackToLoadOK();

            // Makes the show that show() deferred while the ad was not ready.
            if (mNeedShowAd) {
                showAsPopupWindow();
            }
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
