/*
 * Shows a Google banner inside a container set by the caller. load checks the placement and
 * reports the SDK name. loadExpressAd then releases any previous banner, adds a new AdView,
 * requests an ad and attaches a listener that reports load success or failure, clicks and
 * impressions. close and each new load both go through releaseAdView, so the instance keeps at
 * most one banner. load and close are synchronized on the instance and do not interleave.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

import org.json.JSONException;

public class GoogleBannerAd extends BasicAd implements BannerAd {

    /**
     * Must be set before load, because the new AdView is added to it without a null check.
     */
    private ViewGroup mContainer;

    /**
     * The banner from the latest load, or null after a release.
     */
    private AdView mAdView;

    public GoogleBannerAd(Activity context) {
        super(context, "GoogleBannerAd");
    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int widthDp, int heightDp) {

    }

    @Override
    public synchronized void load(int adCount) throws Exception {
        // An invalid placement returns before any callback or view work.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // Passes the fixed string "google" in the version position.
        callbackSetSdkVersion(SourceEnum.GOOGLE.toString(), "google");
        loadExpressAd(mPosId);
    }

    @Override
    public void refresh() {

    }

    private void loadExpressAd(String posId) throws Exception {
        // Stores the passed id, which is already mPosId when this is called from load.
        this.mPosId = posId;
        LOG.d(TAG, "load banner AD: posId=" + mPosId);
        callbackToLoad(SourceEnum.GOOGLE.toString(), mPosId);

        // Each call creates a new AdView and appends it. The banner from a previous load of this
        // instance is removed and destroyed first.
        releaseAdView();
        AdView adView = new AdView(mContext);
        mAdView = adView;
        // SMART_BANNER spans the screen width, with a height the SDK picks for the device.
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(posId);
        mContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Success is reported from onAdLoaded here, because the banner path has no separate
        // content callback.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                try {
                    LOG.d(TAG, "onAdFailedToLoad:" + loadAdError.toString());
                    callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error" + loadAdError.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                callbackOnAdShowed(SourceEnum.GOOGLE.toString(), mPosId, null);

            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), mPosId, mAdType);
                LOG.d(TAG, "onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
    }

    /**
     * Removes the banner view from its container and destroys it.
     */
    @Override
    public synchronized void close() {
        releaseAdView();
    }

    private void releaseAdView() {
        if (mAdView == null) {
            return;
        }
        // Detaches the view from its current parent, whatever ViewGroup that is, before destroying
        // it.
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView.destroy();
        // Setting the field to null makes repeated close or release calls return early.
        mAdView = null;
    }
}
