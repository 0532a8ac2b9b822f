/*
 * Loads an AppLovin MAX interstitial for the posId held by BasicAd and shows it as soon as the
 * load succeeds. load() reports that loading has started and builds a fresh MaxInterstitialAd. It
 * then attaches a listener that turns each SDK event (click, display, display failure, hide, load
 * success and load failure) into the matching BasicAd callback tagged with the APP_LOVIN source.
 * show() and close() do nothing, so the load-success callback drives display.
 */
package com.obmevel.android.p1.ad.applovin;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

public class AppLovinInterstitialAd extends BasicAd implements InterstitialAd {

    /**
     * Replaced by a new instance on every load() call; the listener below reads this field when
     * the ad finishes loading.
     */
    private MaxInterstitialAd interstitialAd;
    @Override
    public void load() throws Exception {

        // 通知开始加载
        callbackToLoad(SourceEnum.APP_LOVIN.toString(), mPosId);
        // 创建 AppLovin 插屏广告实例
        interstitialAd = new MaxInterstitialAd(mPosId, mActivity);

        // The listener is attached before loadAd() at the end of load(), so the load result
        // reaches these callbacks.
        interstitialAd.setListener(
                new MaxAdListener() {
                    @Override
                    public void onAdClicked(MaxAd maxAd) {
                        LOG.d(TAG,"onAdClicked=="+maxAd.getAdUnitId());
                        callbackOnAdClicked(SourceEnum.APP_LOVIN.toString(), mPosId);
                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                        LOG.d(TAG,"onAdDisplayFailed=="+maxError.getMessage());
                        callbackOnAdNoShow(SourceEnum.APP_LOVIN.toString(), mPosId,maxError.getMessage());
                    }

                    @Override
                    public void onAdDisplayed(MaxAd maxAd) {
                        LOG.d(TAG,"onAdDisplayed=="+maxAd.getAdUnitId());
                        callbackOnAdShowed(SourceEnum.APP_LOVIN.toString(), mPosId);
                    }

                    @Override
                    public void onAdHidden(MaxAd maxAd) {
                        LOG.d(TAG,"onAdHidden=="+maxAd.getAdUnitId());
                        callbackOnClosed(SourceEnum.APP_LOVIN.toString(),mPosId);
                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        LOG.d(TAG,"onAdLoadFailed=="+error.getMessage());
                        callbackOnLoadFail(SourceEnum.APP_LOVIN.toString(),mPosId , error.getMessage());
                    }

                    // Load success is reported first. If the SDK says the ad is ready, it is shown
                    // right away on mActivity; otherwise only a log line is written and nothing
                    // retries the show.
                    @Override
                    public void onAdLoaded(MaxAd maxAd) {
                        LOG.d(TAG,"onAdLoaded=="+maxAd.getAdUnitId());
                        callbackOnLoadSuccess(SourceEnum.APP_LOVIN.toString(),mPosId, maxAd.getAdUnitId());
                        if (interstitialAd.isReady()) {
                            LOG.d(TAG,"interstitialAd isReady()");
                            interstitialAd.showAd(mActivity);
                        }else {
                            LOG.d(TAG,"interstitialAd not isReady()");
                        }
                    }
                }
        );

        // 加载插屏广告
        interstitialAd.loadAd();
    }

    /**
     * Empty because display happens in onAdLoaded, so calling show() has no effect.
     */
    @Override
    public void show() {

    }

    @Override
    public void close() {

    }

    @Override
    public void setNewUserProtect(boolean arg) {

    }

    @Override
    public void setSlotViewSize(int expectedWidth, int expectedHeight) {

    }

    public AppLovinInterstitialAd(Activity context) {
        super(context, "AppLovinInterstitialAd");
    }
}
