/*
 * Loads one Google native ad at a time and renders it as a list item from ad_list_item inside a
 * container the caller supplies. load reports callbackToLoad, then starts an AdLoader. When an ad
 * arrives, the handler destroys the previously held ad, inflates a NativeAdView and fills it
 * through populateNativeAdView, replaces the container contents and reports success.
 * InfoListAdEventListener maps load failures, impressions and clicks to the BasicAd callbacks.
 * setContainerView(ViewGroup) has to come before load, and close clears the container and destroys
 * the current ad.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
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

import java.util.Map;

import org.json.JSONException;

public class InfoListAd
    extends BasicAd
    implements NativeExpressAd, INativeUnifiedAD {

    /**
     * Passed to the base constructor and used in every log line of this class.
     */
    private static final String TAG = "InfoListAd";

    private ViewGroup mContainer;
    /**
     * Holds only the most recent ad; a new arrival destroys the ad stored here before replacing
     * it.
     */
    private NativeAd mNativeAd;

    /**
     * Also sets mContext to the activity after the base constructor runs; the Context constructor
     * below does not.
     */
    public InfoListAd(Activity context) {
        super(context, TAG);
        this.mContext = context;
    }

    public InfoListAd(Context context) {
        super(context, TAG);
    }

    @Override
    public void setContainerView(Map<String, View> mAdsViews)
        throws Exception {
    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given {@link NativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView   the view to be populated
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Each of these ids must exist in the inflated layout, because the matching getters below
        // are dereferenced without null checks.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        // The item container is made visible on every fill, whatever visibility the layout gives
        // it.
        adView.findViewById(R.id.ad_list_item_container).setVisibility(View.VISIBLE);

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Headline and media are set for every ad, unlike the optional assets checked below.
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets aren't guaranteed to be in every NativeAd, so they are
        // checked before being displayed.
        if (nativeAd.getBody() == null) {
            // INVISIBLE keeps the body's space in the layout, whereas a missing icon below uses
            // GONE and frees its space.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // With no icon the view is removed from the layout; otherwise the drawable is set before
        // the view is shown.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // Price, store and advertiser are hidden for every ad, even when the ad supplies them.
        adView.getPriceView().setVisibility(View.GONE);
        adView.getStoreView().setVisibility(View.GONE);
        adView.getAdvertiserView().setVisibility(View.GONE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Only ads whose media holds video get a lifecycle callback, and its onVideoEnd does
        // nothing beyond the default.
        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
            // Get the video controller for the ad.
            VideoController vc = nativeAd.getMediaContent().getVideoController();

            // Pass a VideoLifecycleCallbacks object to the VideoController.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();

                }
            });
        }
    }

    /**
     * Clears the container on the UI thread without destroying mNativeAd.
     */
    private void removeAdViews() {
        UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    @Override
    public void close() {
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
        // Destroy is called directly by close on the calling thread, outside the queued
        // Implementable, and mNativeAd keeps its reference afterwards.
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    @Override
    public void load(int adType)
        throws Exception {

        // Returns before callbackToLoad, so an invalid position id produces no callback.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }

        // There is no catch in this load, so an exception while building or starting the request
        // leaves load after this callback has already been reported.
        callbackToLoad(SourceEnum.GOOGLE.toString(), this.mPosId);
        LOG.d(TAG, "load =" + mPosId);
        // Video in these ads starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
            .setStartMuted(true)
            .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build();

        // The AdListener will manage the callbacks.
        AdLoader adLoader = new AdLoader.Builder(mContext, mPosId)
            .forNativeAd(ad -> {
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                if (mNativeAd != null) {
                    mNativeAd.destroy();
                }
                mNativeAd = ad;
                NativeAdView adView = (NativeAdView) View.inflate(mContext, R.layout.ad_list_item, null);
                populateNativeAdView(ad, adView);
                // Clearing first keeps exactly one ad view in the container: a second ad replaces
                // the first instead of sitting beside it.
                mContainer.removeAllViews();

                mContainer.addView(adView);
                // Success is reported here, not in onAdLoaded, which only logs.
                callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), this.mPosId, this.mAdType);
            })
            .withNativeAdOptions(adOptions)
            .withAdListener(new InfoListAdEventListener())
            .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * loadCache, onResume, setNewUserProtect, setSlotViewSize and show do nothing here; the ad
     * appears as soon as the handler in load adds it.
     */
    @Override
    public void loadCache(int adType)
        throws Exception {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {

    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    @Override
    public void show() {

    }

    /**
     * Inner class, so the callbacks use the outer mPosId and the BasicAd callbacks.
     */
    public class InfoListAdEventListener
        extends AdListener {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LOG.d(TAG, "on AD clicked ...");
            callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
        }

        /**
         * onAdClosed, onAdLoaded and onAdOpened only log; they trigger no callback.
         */
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LOG.d(TAG, "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            super.onAdFailedToLoad(error);
            try {
                LOG.d(TAG, "on render fail: code=" + error.getCode() + ", msg=" + error.toString());
                callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error=" + error.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LOG.d(TAG, "on AD show ...");
            callbackOnAdShowed(SourceEnum.GOOGLE.toString(), mPosId, null);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LOG.d(TAG, "onAdLoaded");
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            LOG.d(TAG, "onAdOpened");
        }
    }
}
