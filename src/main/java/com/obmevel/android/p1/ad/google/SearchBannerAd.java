/*
 * Loads one native ad from the Google Mobile Ads SDK for the position id held by BasicAd, builds
 * it into the ad_search_image layout and places it in a container the caller supplies. load
 * reports the start, then an AdLoader hands the ad to a callback that destroys any previous ad,
 * fills the view and reports success. The inner AdEventListener forwards impressions, clicks and
 * load failures to BasicAd's callbacks. setContainerView(ViewGroup) must be called before an ad
 * arrives, because the callback uses mContainer without a null check; close clears the container
 * and destroys the current ad.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UIUtils;

import java.util.Map;

import org.json.JSONException;

public class SearchBannerAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {
    private static final String TAG = "SearchBannerAd";

    /**
     * The ad currently shown; the next load's callback destroys and replaces it, and close
     * destroys it.
     */
    private NativeAd mNativeAd;
    /**
     * Host view set by setContainerView; load's callback clears it and adds the inflated ad view.
     */
    private ViewGroup mContainer;

    public SearchBannerAd(Context context) {
        super(context, TAG);
    }

    /**
     * Unlike the Context overload, this one also assigns the Activity to mContext after the base
     * constructor runs.
     */
    public SearchBannerAd(Activity context) {
        super(context, TAG);
        this.mContext = context;
    }

    @Override
    public void load(int p) throws Exception {
        // Position "110" is never loaded
        if(INVALID_POSID.equals(mPosId)){
            return;
        }
        // Reports the load attempt before the request is built, so every request that passes the
        // position check is announced, even one that later fails.
        callbackToLoad(SourceEnum.GOOGLE.toString(),mPosId);
        LOG.d(TAG, "load =" + mPosId);
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        AdLoader adLoader = new AdLoader.Builder(mContext, this.mPosId)
            .forNativeAd(nativeAd -> {
                // Destroys the previous ad before keeping the new one, so repeated loads hold at
                // most one live NativeAd.
                if (null != mNativeAd) {
                    mNativeAd.destroy();
                }
                mNativeAd = nativeAd;
                // A fresh view is inflated for each ad rather than reused, and it replaces
                // whatever the container held.
                NativeAdView adView = (NativeAdView) View.inflate(mContext, R.layout.ad_search_image, null);
                populateNativeAdView(nativeAd, adView);
                mContainer.setVisibility(View.VISIBLE);
                mContainer.removeAllViews();
                mContainer.addView(adView);
                callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(),mPosId,mAdType);
            }).withNativeAdOptions(adOptions).withAdListener(new AdEventListener()).build();
        // Loading is asynchronous: load returns at once, and the result arrives either in the
        // forNativeAd callback or in AdEventListener.onAdFailedToLoad.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void loadCache(int p) throws Exception {
    }

    /**
     * Binds each asset view from the layout to the ad, then copies the ad's media, headline, icon,
     * body and call-to-action into them. Media, icon and body are skipped when the ad lacks them,
     * but headline and call-to-action text are set even when null.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setMediaView((MediaView) nativeAdView.findViewById(R.id.ad_media));
        TextView descTv = ((TextView) nativeAdView.findViewById(R.id.ad_body));
        // Body width is four elevenths of the screen width in integer math: a 1080 px wide screen
        // gives 4320 / 11 = 392 px.
        descTv.getLayoutParams().width = UIUtils.getScreenWidth(descTv.getContext()) * 4 / 11;
        nativeAdView.setBodyView(descTv);

        if (nativeAdView.getMediaView() != null && nativeAd.getMediaContent() != null) {
            nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAdView.getHeadlineView() != null) {
            ((TextView) nativeAdView.getHeadlineView()).setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        if (null != nativeAdView.getIconView() && null != nativeAd.getIcon()) {
            // The icon drawable is set as the view's background, not as image content.
            nativeAdView.getIconView().setBackground(nativeAd.getIcon().getDrawable());
        }

        if (nativeAdView.getBodyView() != null && nativeAd.getBody() != null) {
            ((TextView) nativeAdView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());

        }
        if (nativeAdView.getCallToActionView() != null) {
            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Called last, after every asset view is registered and filled, so the SDK attaches the ad
        // to the finished view.
        nativeAdView.setNativeAd(nativeAd);

    }

    private void removeAdViews() {
        // Posted through UiUtils so callers on any thread can use it; the null check covers a call
        // made before setContainerView.
        UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
            @Override
            public void implement() {
                if (null != mContainer) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Clearing the container is posted to the UI thread, while destroy runs on the calling thread
     * at once, so the ad can be destroyed before its view is removed.
     */
    @Override
    public void close() {
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (null != mContainer) {
                    mContainer.removeAllViews();
                }
            }
        });
        if (null != mNativeAd) {
            mNativeAd.destroy();
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void setNewUserProtect(boolean is) {

    }

    @Override
    public void setSlotViewSize(int w, int h) {

    }

    @Override
    public void setContainerView(Map<String, View> views) throws Exception {

    }

    @Override
    public void setContainerView(ViewGroup view) {
        this.mContainer = view;
    }

    @Override
    public void onResume() {

    }

    /**
     * Only impression, click and load failure reach BasicAd's callbacks; the other overrides just
     * call super and log.
     */
    public class AdEventListener extends AdListener {

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LOG.d(TAG, "on AD show ...");
            callbackOnAdShowed(SourceEnum.GOOGLE.toString(), mPosId, null);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LOG.d(TAG, "on AD clicked ...");
            callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LOG.d(TAG, "onAdLoaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            // An exception from callbackOnLoadFail is logged here rather than passed to
            // the ad SDK.
            try {
                LOG.d(TAG, "on render fail: code=" + error.getCode() + ", msg=" + error.getMessage());
                callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error=" + error.getMessage());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LOG.d(TAG, "onAdClosed");
        }

    }

}
