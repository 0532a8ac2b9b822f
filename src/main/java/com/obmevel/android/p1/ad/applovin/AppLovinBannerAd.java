/*
 * Shows an AppLovin MAX banner in a container the caller supplies. load checks the position id,
 * reports the SDK version and hands off to loadExpressAd. loadExpressAd tears down any earlier
 * view through close, builds a new MaxAdView and maps each MAX listener event onto the matching
 * BasicAd callback. The view is attached to the container only when a load succeeds. refresh asks
 * the same view for a new ad, and close detaches and destroys it. load and close are synchronized
 * on the instance, so a reload and a teardown do not interleave.
 */
package com.obmevel.android.p1.ad.applovin;

import android.app.Activity;
import android.view.ViewGroup;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

/**
 * Banner backed by a MaxAdView, added to the container when it loads.
 */
public class AppLovinBannerAd extends BasicAd implements BannerAd {

    /**
     * Set by setContainerView. When it stays null the banner still loads and reports events but is
     * never attached anywhere.
     */
    private ViewGroup mContainer;
    /**
     * Null before the first load and after close; refresh and close test it before use.
     */
    MaxAdView adView;

    public AppLovinBannerAd(Activity ctx) {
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
        // A rejected position only reports an error; no view is created and no load callback is
        // sent.
        if (INVALID_POSID.equals(mPosId)) {
            callbackOnError(null, mPosId, new Exception("load AD failed with invalid posId of 110"));
            return;
        }
        callbackSetSdkVersion(SourceEnum.APP_LOVIN.toString(), "AppLovin");
        loadExpressAd(mPosId);
    }

    @Override
    public void refresh() {
        // Before any load, or after close, this does nothing.
        if (adView != null) {
            adView.loadAd();
        }
    }

    @Override
    public synchronized void close() {
        if (adView != null) {
            if (mContainer != null) {
                mContainer.removeView(adView);
            }
            adView.destroy();
            adView = null;
        }
    }

    private void loadExpressAd(String posId) throws Exception {
        LOG.d(TAG, "load banner AD: posId=" + posId);
        callbackToLoad(SourceEnum.APP_LOVIN.toString(), mPosId);
        // Clears the previous banner first, so repeated loads never leave two views in the
        // container or an undestroyed MaxAdView behind.
        close();
        adView = new MaxAdView(posId, mActivity);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd maxAd) {
            }

            @Override
            public void onAdCollapsed(MaxAd maxAd) {
            }

            @Override
            public void onAdLoaded(MaxAd maxAd) {
                callbackOnLoadSuccess(SourceEnum.APP_LOVIN.toString(), mPosId, maxAd.getAdUnitId());
                // The getParent check keeps a later load on an already attached view from removing
                // and re-adding it. A null adView means close ran before this callback.
                if (mContainer != null && adView != null && adView.getParent() == null) {
                    // Any other children of the container are dropped, so the banner is its only
                    // child.
                    mContainer.removeAllViews();
                    mContainer.addView(adView);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                callbackOnAdShowed(SourceEnum.APP_LOVIN.toString(), mPosId);
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                callbackOnClosed(SourceEnum.APP_LOVIN.toString(), mPosId);
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                callbackOnAdClicked(SourceEnum.APP_LOVIN.toString(), mPosId);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                callbackOnLoadFail(SourceEnum.APP_LOVIN.toString(), mPosId, error.getMessage());
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError error) {
                callbackOnAdNoShow(SourceEnum.APP_LOVIN.toString(), mPosId, error.getMessage());
            }
        });
        adView.loadAd();
    }
}
