/*
 * Shows a splash ad through the SDK's SplashAD inside a container the caller supplies, and reports
 * its lifecycle through BasicAd callbacks. The caller sets the container first and then calls
 * load(). load() reports the SDK version and starts one fetch-and-show. The inner listener turns
 * dismissal into a closed callback and a no-ad result into a load-failure callback.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

public class GdtSplashAd extends BasicAd implements SplashAd {
    private static final int SPLASH_TIMEOUT = 2000;
    private ViewGroup mContainer;
    private TextView mSkipView;
    private SplashAD mSplashAD;
    private long fetchSplashADTime = 0;

    /**
     * Only dismissal and no-ad events reach the callbacks; click, present, tick, exposure and
     * loaded events are ignored.
     */
    public class GdtSplashListener implements SplashADListener {
        @Override
        public void onADClicked() {
        }

        @Override
        public void onADPresent() {
        }

        @Override
        public void onADDismissed() {
            callbackOnClosed(SourceEnum.GDT.toString(), mPosId);
        }

        @Override
        public void onNoAD(AdError adError) {
            // The reason joins code and message with a colon, so code 12 with message "x" gives
            // "12:x".
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, adError.getErrorCode() + ":" + adError.getErrorMsg());
        }

        @Override
        public void onADTick(long l) {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADLoaded(long expireTimestamp) {
        }
    }


    public GdtSplashAd(Activity context) {
        super(context, "GdtSplashAd");
    }

    /**
     * 拉取开屏广告
     *
     * @param adId 广告位ID
     */
    private SplashAD loadSplashAd(String adId) throws Exception {
        LOG.i(TAG, "load splash AD: posId=" + adId);
        callbackToLoad(SourceEnum.GDT.toString(), mPosId);
        fetchSplashADTime = System.currentTimeMillis();
        SplashAD splashAD = new SplashAD(mActivity, adId, new GdtSplashListener(), 5000);
        // mContainer must already be set by setContainerView, since it is passed to the SDK here
        // and made visible on the next line.
        splashAD.fetchAndShowIn(mContainer);
        mContainer.setVisibility(View.VISIBLE);
        return splashAD;
    }

    @Override
    public synchronized void load() throws Exception {
        // An invalid position ID returns without any callback.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // Only the first call fetches; mSplashAD stays set afterwards, even after a no-ad result,
        // so later calls do nothing. Because the method is synchronized, two threads cannot both
        // pass this check.
        if (mSplashAD == null) {
            callbackSetSdkVersion(SourceEnum.GDT.toString(), "4.310.1180");
            mSplashAD = loadSplashAd(mPosId);
        }
    }


    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setSkipView(TextView skipView) {
        this.mSkipView = skipView;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
    }
}
