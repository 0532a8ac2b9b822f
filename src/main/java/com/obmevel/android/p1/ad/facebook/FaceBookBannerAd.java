/*
 * Shows an Audience Network banner inside the container given to setContainerView. load skips an
 * invalid position ID and reports the SDK. loadBannerAd then releases any earlier banner, adds a
 * new AdView to the container and starts the request. The listener's callbacks are empty, so load
 * outcomes are not reported anywhere. mAdView holds the single banner owned at any time.
 */
package com.obmevel.android.p1.ad.facebook;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;

/**
 * Audience Network banner with the SDK's fixed 50-height size. close removes and destroys the
 * banner; refresh and the slot size setter do nothing.
 */
public class FaceBookBannerAd extends BasicAd implements BannerAd {
    public FaceBookBannerAd(Activity activity) {
        super(activity, "FaceBookBannerAd");
    }

    /**
     * Package-private. It must be set before load, because loadBannerAd adds the new banner to it
     * without a null check.
     */
    ViewGroup mContainer;
    private AdView mAdView;

    /**
     * Detaches the banner from whatever ViewGroup holds it, then destroys it and clears the field.
     * With no banner this returns at once, so repeated calls are harmless.
     */
    private void releaseAdView() {
        if (mAdView == null) {
            return;
        }
        if (mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView.destroy();
        mAdView = null;
    }

    private void loadBannerAd(String posId) {
        // Releasing first keeps at most one banner in the container across repeated load calls.
        releaseAdView();
        AdView adView = new AdView(mContext, posId, AdSize.BANNER_HEIGHT_50);
        mAdView = adView;
        mContainer.addView(adView);

        AdListener adListener = new AdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        // Request an ad
        adView.loadAd(adView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    @Override
    public void close() {
        releaseAdView();
    }

    @Override
    public void load(int timeout) throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }

        // The string "facebook" is passed where the other ad classes pass an SDK version.
        callbackSetSdkVersion(SourceEnum.FACEBOOK.toString(), "facebook");
        loadBannerAd(mPosId);

    }

    @Override
    public void setNewUserProtect(boolean protectNewUser) {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    @Override
    public void refresh() {

    }
}
