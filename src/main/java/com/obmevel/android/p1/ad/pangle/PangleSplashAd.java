/*
 * Shows a Pangle app-open ad as a splash ad as soon as it loads, reporting each stage through the
 * BasicAd callbacks under the PANGLE source name. load() asks the SDK for an ad. Its listener
 * stores the ad in ttAppOpenAd, attaches mAppOpenAdListener and calls show on the activity. That
 * listener turns click, dismiss, show-failure and shown events into callbacks. The click, dismiss
 * and show-failure handlers also clear ttAppOpenAd, which lets a later load() request a new ad.
 * setContainerView only records the container.
 */
package com.obmevel.android.p1.ad.pangle;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.model.PAGErrorModel;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionCallback;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

public class PangleSplashAd extends BasicAd implements SplashAd {

    private static final int AD_TIME_OUT = 5000;
    /**
     * Passed to each PAGAppOpenRequest as its load timeout.
     */
    private static final int LOAD_TIMEOUT = 3000;
    /**
     * Non-null from onAdLoaded until a click, dismiss or show failure clears it, and while it is
     * set load() returns without requesting.
     */
    PAGAppOpenAd ttAppOpenAd;
    private ViewGroup mContainer;

    public PangleSplashAd(Activity activity) {
        super(activity, PangleSplashAd.class.getSimpleName());
    }

    /**
     * Attached to every loaded ad before show() is called, so the shown event can already reach
     * its handler. onAdShowed leaves ttAppOpenAd set, so the ad stays held until it is dismissed
     * or clicked.
     */
    PAGAppOpenAdInteractionCallback mAppOpenAdListener = new PAGAppOpenAdInteractionCallback() {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LOG.d(TAG, "onAdClicked: " + mPosId);
            callbackOnAdClicked( SourceEnum.PANGLE.toString(),mPosId);
            if (ttAppOpenAd != null) {
                ttAppOpenAd = null;
            }
        }

        @Override
        public void onAdDismissed() {
            super.onAdDismissed();
            LOG.d(TAG, "onAdDismissed: " + mPosId);
            if (ttAppOpenAd != null) {
                ttAppOpenAd = null;
            }
        }

        @Override
        public void onAdShowFailed(PAGErrorModel errorInfo) {
            super.onAdShowFailed(errorInfo);
            LOG.d(TAG, "onAdShowFailed: " + mPosId);
            // The no-show callback carries the SDK's error message, while the load-fail path in
            // load() passes the listener's message.
            callbackOnAdNoShow(SourceEnum.PANGLE.toString(), mPosId, errorInfo.getErrorMessage());
            if (ttAppOpenAd != null) {
                ttAppOpenAd = null;
            }
        }

        @Override
        public void onAdShowed() {
            super.onAdShowed();
            LOG.d(TAG, "onAdShowed: " + mPosId);
            callbackOnAdShowed(SourceEnum.PANGLE.toString(), mPosId, null);
        }
    };


    @Override
    public void setNewUserProtect(boolean isNUL) {

    }

    @Override
    public void setSkipView(TextView iSkipTxt) {

    }

    @Override
    public void setContainerView(ViewGroup spContainer) {
        mContainer = spContainer;
    }

    @Override
    public synchronized void load() throws Exception {
        if (this.ttAppOpenAd == null) {

            // An invalid position id returns silently, with no load or fail callback.
            if (INVALID_POSID.equals(mPosId)) {
                return;
            }

            callbackSetSdkVersion(SourceEnum.PANGLE.toString(), PAGSdk.getSDKVersion());
            PAGAppOpenRequest request = new PAGAppOpenRequest();
            request.setTimeout(LOAD_TIMEOUT);

            // Reported before loadAd, so the load event always comes ahead of that request's
            // success or fail callback.
            callbackToLoad(SourceEnum.PANGLE.toString(), mPosId);
            PAGAppOpenAd.loadAd(mPosId, request, new PAGAppOpenAdLoadListener() {
                @Override
                public void onAdLoaded(PAGAppOpenAd ad) {
                    LOG.d(TAG, "onAdLoaded: " + mPosId);
                    PangleSplashAd.this.ttAppOpenAd = ad;
                    if (ttAppOpenAd != null) {
                        ttAppOpenAd.setAdInteractionListener(mAppOpenAdListener);
                        // The ad is shown straight from the load listener, and load success is
                        // reported only after show() has been called.
                        ttAppOpenAd.show(PangleSplashAd.this.mActivity);
                        callbackOnLoadSuccess(SourceEnum.PANGLE.toString(), mPosId, "PAGAppOpenAd");
                    }
                }

                @Override
                public void onError(int code, String message) {
                    LOG.e(TAG,"errorCode: "+code +" errorMessage: "+message);
                    // ttAppOpenAd stays null here, so the next load() sends a new request.
                    callbackOnLoadFail(SourceEnum.PANGLE.toString(), mPosId, message);
                }
            });
        }
    }
}
