/*
 * Loads and shows a GDT full-screen interstitial video. load creates the ad once on the UI thread
 * while none exists. show either displays the ad at once, if onADReceive has already fired, or
 * sets mNeedShowAd so that onADReceive shows it on arrival. Both flags are reset when a new ad is
 * requested and when close runs. The no-ad and closed callbacks also call close, which frees the
 * slot for the next load.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;

import com.obmevel.android.api.FullScreenVideoAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

public class GdtFullScreenVideoAd extends BasicAd implements FullScreenVideoAd {
    public GdtFullScreenVideoAd(Activity activity) {
        super(activity, "GdtFullScreenVideoAd");
    }

    /**
     * Set by onADReceive. Together with mNeedShowAd it decides whether show displays the ad now or
     * defers it.
     */
    private boolean mAdLoaded = false;
    /**
     * Records a show request made before the ad arrived, so onADReceive can honour it.
     */
    private boolean mNeedShowAd = false;

    private UnifiedInterstitialAD mUnifiedInterstitialAD;

    private UnifiedInterstitialAD loadFullScreenVideoAd(String posId) {
        LOG.i(TAG, "load fullScreenVideoAd AD: fullScreenVideoPosId=" + posId);

        callbackToLoad(SourceEnum.GDT.toString(), mPosId);

        UnifiedInterstitialAD ad = new UnifiedInterstitialAD(mActivity, posId, new InterstitialAdListener());
        // Options are applied before loadFullScreenAD so that the request uses them. Autoplay
        // starts with sound.
        setVideoOption(ad);

        ad.loadFullScreenAD();

        return ad;
    }

    private void setVideoOption(UnifiedInterstitialAD ad) {
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayMuted(false)
                .build();

        ad.setVideoOption(videoOption);
    }

    @Override
    public void close() {
        // The field and flags are cleared before calling into the SDK, so callbacks and a later
        // load see no ad even if close or destroy throws.
        UnifiedInterstitialAD ad = mUnifiedInterstitialAD;
        mUnifiedInterstitialAD = null;
        mAdLoaded = false;
        mNeedShowAd = false;

        if (ad != null) {
            try {
                ad.close();
            } catch (Throwable e) {
            }
        }

        if (ad != null) {
            try {
                ad.destroy();
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void load() throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }

        // Checked both outside and inside the UI task. The inner check stops a second ad from
        // being created when two loads are queued before the first one runs.
        if (null == mUnifiedInterstitialAD) {
            UiUtils.runOnUiThread(mActivity, new Implementable("loadFullScreenVideoAd") {
                @Override
                public void implement() {
                    if (null == mUnifiedInterstitialAD) {
                        callbackSetSdkVersion(SourceEnum.GDT.toString(), "4.310.1180");
                        mAdLoaded = false;
                        mNeedShowAd = false;
                        mUnifiedInterstitialAD = loadFullScreenVideoAd(mPosId);
                    }
                }
            });
        }
    }

    @Override
    public void setOrientation(int orientation) {

    }

    @Override
    public void show() {
        // Calling show before load, or after close, does nothing; the request is not remembered.
        if (mUnifiedInterstitialAD != null) {
            UiUtils.runOnUiThread(mActivity, new Implementable("showFullScreenAD") {
                @Override
                public void implement() {
                    if (mUnifiedInterstitialAD != null) {
                        if (mAdLoaded) {
                            mUnifiedInterstitialAD.showFullScreenAD(mActivity);
                        } else {
                            // The ad has not arrived yet, so the request is stored and onADReceive
                            // shows the ad when it does.
                            mNeedShowAd = true;
                        }
                    }
                }
            });
        }

    }

    @Override
    public void setNewUserProtect(boolean protectNewUser) {

    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    public class InterstitialAdListener implements UnifiedInterstitialADListener {
        @Override
        public void onADReceive() {
            // Set before posting, so a show task that runs after this point displays the ad
            // directly instead of only setting the flag.
            mAdLoaded = true;

            UiUtils.runOnUiThread(mActivity, new Implementable("showFullScreenAD") {
                @Override
                public void implement() {
                    if (mNeedShowAd) {
                        if (mUnifiedInterstitialAD != null) {
                            mUnifiedInterstitialAD.showFullScreenAD(mActivity);
                        }
                    }
                }
            });
        }

        @Override
        public void onVideoCached() {
        }

        @Override
        public void onNoAD(AdError adError) {
            // Releasing the ad lets a later load() request a new one.
            GdtFullScreenVideoAd.this.close();
        }

        @Override
        public void onADOpened() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADClosed() {
            // Releases the ad once the user closes it, so the next load requests a fresh one.
            GdtFullScreenVideoAd.this.close();
        }
    }
}
