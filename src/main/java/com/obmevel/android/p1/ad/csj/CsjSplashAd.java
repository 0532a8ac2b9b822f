/*
 * Loads a splash ad through TTAdSdk and places its view in a container supplied by the caller.
 * setContainerView must be called before load, because load throws if no container is set. load
 * builds an AdSlot sized to the display and starts an asynchronous request with a 5000 ms timeout.
 * When SplashAdListener receives the ad, it attaches an interaction listener, and for download ads
 * a download listener, then swaps the ad's view into the container on the UI thread. Once
 * mTTAdNative is set, later load calls do nothing.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class CsjSplashAd extends BasicAd implements SplashAd {
    private static final int AD_TIME_OUT = 5000;     //ad timeout,unit:ms.
    private ViewGroup mContainer;
    /**
     * Set by load. While it is non-null, further load calls return at once, and nothing in this
     * class clears it.
     */
    private TTAdNative mTTAdNative;
    /**
     * Reset to false each time a request starts. onDownloadActive can fire repeatedly as progress
     * changes, so this flag limits logging to the first call.
     */
    private boolean mHasShowDownloadActive = false;

    public CsjSplashAd(Activity activity) {
        super(activity, "CsjSplashAd");
    }

    /**
     * Runs on the UI thread because views may only be changed there. Clearing the container first
     * leaves the splash view as its only child. If the container is still null when the task runs,
     * the view is dropped.
     */
    private void addAdViews2Container(final View adView) {
        UiUtils.runOnUiThread(mActivity, new Implementable("addAdViews2Container") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    LOG.i(TAG, "add view(" + adView + ") to container(" + mContainer + ")");
                    mContainer.removeAllViews();
                    mContainer.addView(adView);
                    mContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindAdListener(TTSplashAd ad) {
        ad.setSplashInteractionListener(new InteractionListener());

        // interaction type of ads that download an app
        if (ad.getInteractionType() == 4) {
            ad.setDownloadListener(new DownloadListener());
        }
    }

    /**
     * Reports the load attempt through callbackToLoad before requesting. The display size from
     * getSize becomes the accepted image size, so a 1080 x 2340 px screen asks for 1080 x 2340
     * images. Returns the TTAdNative so load can record it; the ad itself arrives later in
     * SplashAdListener.
     */
    private TTAdNative loadExpressAd(String posId) throws Exception {
        LOG.i(TAG, "load splash AD: posId=" + posId);

        callbackToLoad(SourceEnum.CSJ.toString(), mPosId);

        //declare the parameter:width and height  needed. unit px .
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(Math.abs(point.x), Math.abs(point.y))
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mActivity);
        ttAdNative.loadSplashAd(adSlot, new SplashAdListener(), AD_TIME_OUT);

        return ttAdNative;
    }

    @Override
    public synchronized void load() throws Exception {
        if (mTTAdNative == null) {
            if (mContainer == null) {
                throw new IllegalStateException("container can't be null");
            }

            // An invalid position ID ends load silently, leaving mTTAdNative null so that a later
            // call can try again.
            if (INVALID_POSID.equals(mPosId)) {
                return;
            }

            callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());

            // If loadExpressAd throws, mTTAdNative stays null, the exception reaches the caller,
            // and the flag is not reset.
            mTTAdNative = loadExpressAd(mPosId);
            mHasShowDownloadActive = false;
        }
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean protectNewUser) {
    }

    @Override
    public void setSkipView(TextView skipView) {
    }

    /**
     * Errors and timeouts are only logged. No view is added, and because mTTAdNative is already
     * set, load will not request again.
     */
    public class SplashAdListener implements TTAdNative.SplashAdListener {
        @Override
        public void onError(int code, String message) {
            LOG.i(TAG, "splash AD error: code=" + code + ", message=" + message);
        }

        @Override
        public void onTimeout() {
            LOG.i(TAG, "splash AD timeout");
        }

        @Override
        public void onSplashAdLoad(TTSplashAd ad) {
            LOG.i(TAG, "splash AD loaded: " + ad);
            // A null ad is treated like an absent ad: there are no listeners and the container is
            // untouched.
            if (ad == null) {
                return;
            }
            // Listeners are bound before the view is handed to the container, so show and click
            // events from the view are already observed.
            bindAdListener(ad);
            addAdViews2Container(ad.getSplashView());
        }
    }

    public class InteractionListener implements TTSplashAd.AdInteractionListener {
        @Override
        public void onAdClicked(View view, int type) {
            LOG.i(TAG, "splash AD clicked: type=" + type);
        }

        @Override
        public void onAdShow(View view, int type) {
            LOG.i(TAG, "splash AD shown: type=" + type);
        }

        @Override
        public void onAdSkip() {
            LOG.i(TAG, "splash AD skipped");
        }

        @Override
        public void onAdTimeOver() {
            LOG.i(TAG, "splash AD time over");
        }
    }

    public class DownloadListener implements TTAppDownloadListener {
        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
                LOG.i(TAG, "download active: " + appName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.i(TAG, "download paused: " + appName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            LOG.i(TAG, "download failed: " + appName);
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            LOG.i(TAG, "download finished: " + appName);
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            LOG.i(TAG, "installed: " + appName);
        }
    }
}
