/*
 * Loads a Google interstitial for mPosId and shows it by itself shortly after loading; show and
 * close do nothing. load reports the load start. The SDK callback then either stores the ad,
 * reports success, attaches full-screen callbacks and schedules the show, or clears the ad and
 * reports failure. The full-screen callbacks report clicks, impressions and show failures, and
 * they clear the stored ad once it is dismissed or fails to show.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

import org.json.JSONException;

public class GoogleInterstitialAd extends BasicAd implements com.obmevel.android.api.InterstitialAd {

    /**
     * Non-null only between a successful load and the ad's dismissal or show failure; the delayed
     * show checks it.
     */
    private InterstitialAd mInterstitialAd;

    public GoogleInterstitialAd(Activity activity) {
        super(activity, "GoogleInterstitialAd");
    }

    @Override
    public void setNewUserProtect(boolean protect) {
        // not support
    }

    @Override
    public void setSlotViewSize(int widthDp, int heightDp) {
        // not support
    }

    @Override
    public void load() throws Exception {
        AdRequest adRequest = new AdRequest.Builder().build();
        callbackToLoad(SourceEnum.GOOGLE.toString(), mPosId);
        InterstitialAd.load(mActivity, mPosId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Stored before the callbacks and the show are set up, because the delayed
                // runnable reads this field, not the local parameter.
                mInterstitialAd = interstitialAd;
                LOG.i(TAG, "onAdLoaded");
                callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), mPosId, mAdType);
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        LOG.d(TAG, "Ad was clicked.");
                        callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        LOG.d("TAG", "The ad was dismissed.");
                        // Released after dismissal, since an interstitial object is used for one
                        // showing.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        LOG.d("TAG", "The ad failed to show.");
                        callbackOnAdNoShow(SourceEnum.GOOGLE.toString(), mPosId, adError.getMessage());
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdImpression() {
                        LOG.d(TAG, "Ad recorded an impression.");
                        callbackOnAdShowed(SourceEnum.GOOGLE.toString(), mPosId, null);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        LOG.d("TAG", "The ad was shown.");
                    }
                });
                // Posted to the main looper with a 300 ms delay: an ad loaded at time t shows at
                // about t + 300 ms, unless the field was cleared in between, for example by a
                // later failed load.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mInterstitialAd != null){
                            mInterstitialAd.show(mActivity);
                        }
                    }
                }, 300);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing here means a delayed show still pending from an earlier load finds null
                // and does nothing.
                mInterstitialAd = null;
                try {
                    LOG.d(TAG, "on render fail: code=" + loadAdError.getCode() + ", msg=" + loadAdError.toString());
                    callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error=" + loadAdError.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Showing happens automatically after load, so this method is empty.
     */
    @Override
    public void show() {

    }


    @Override
    public void close() {

    }
}
