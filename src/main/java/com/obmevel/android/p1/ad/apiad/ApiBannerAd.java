package com.obmevel.android.p1.ad.apiad;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

/**
 * Banner ad for the API source, built on BasicAd. load rejects the invalid position id through an
 * error callback; otherwise it reports the SDK version and the start of loading. close destroys
 * adView when it is non-null, and refresh and the setters do nothing.
 */
public class ApiBannerAd extends BasicAd implements BannerAd {


    private ViewGroup mContainer;
    MaxAdView adView;

    public ApiBannerAd(Activity ctx) {
        super(ctx, "AppLovinBannerAd");
    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    @Override
    public synchronized void load(int slotWidth) throws Exception {
        if (INVALID_POSID.equals(mPosId))
        {
            // The invalid id is reported through callbackOnError with a null source, and nothing
            // else is called.
            callbackOnError(null, mPosId, new Exception("load AD failed with invalid posId of 110"));
            return;
        }
        callbackSetSdkVersion(SourceEnum.APP_LOVIN.toString(), "AppLovin");
        loadExpressAd(mPosId);
    }

    @Override
    public void refresh() {
     }

    @Override
    public synchronized void close() {
        if(adView!=null)
        {
            adView.destroy();
        }

    }

    /**
     * Reports only the start of loading through callbackToLoad; no request is issued here.
     */
    private void loadExpressAd(String posId) throws Exception {
        LOG.d(TAG, "load banner AD: posId=" + posId);
        callbackToLoad(SourceEnum.APP_LOVIN.toString(), mPosId);
    }

}
