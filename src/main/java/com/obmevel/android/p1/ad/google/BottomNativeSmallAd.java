/*
 * Loads a Google native ad for one position id, fills an inflated ad_bottom_native_small layout
 * with its assets and puts that view into the caller's container. load() builds an AdLoader with
 * muted video options. Its native-ad callback destroys any earlier ad, binds the new one through
 * populateNativeAdView, swaps the view into the container and reports load success.
 * AdEventListener turns the SDK's click, failure and impression events into BasicAd callbacks.
 * close() hands container clearing to the UI-thread helper and destroys the held ad.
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

public class BottomNativeSmallAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {

    private static final String TAG = "InfoListAd";

    private ViewGroup mContainer;
    /**
     * The ad currently bound to the container; it is destroyed when a newer ad arrives and on
     * close.
     */
    private NativeAd mNativeAd;
    
    public BottomNativeSmallAd(Activity context) {
        super(context, TAG);
        this.mContext = context;
    }

    public BottomNativeSmallAd(Context context) {
        super(context, TAG);
    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
        this.mContainer = viewGroup;
    }

    @Override
    public void loadCache(int i) throws Exception {
    }

    @Override
    public void setNewUserProtect(boolean b) {

    }

    /**
     * 拉取数据
     */
    @Override
    public void load(int num) throws Exception {
        // An invalid position id ends load() with no callback at all, not even to-load or failure.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // The to-load callback fires before the request, and success or failure follows from the
        // loader callbacks.
        callbackToLoad(SourceEnum.GOOGLE.toString(), mPosId);
        LOG.d(TAG, "load =" + mPosId);
        // Video assets start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        AdLoader adLoader = new AdLoader.Builder(mContext, mPosId)
                .forNativeAd(nativeAd -> {
                    // The earlier ad is destroyed before being replaced, so only one ad is held at
                    // a time.
                    if (mNativeAd != null) {
                        mNativeAd.destroy();
                    }
                    mNativeAd = nativeAd;
                    // A fresh layout is inflated for each ad with no parent, so addView below can
                    // attach it; mContainer must already be set.
                    NativeAdView adView = (NativeAdView) View.inflate(mContext, R.layout.ad_bottom_native_small, null);
                    this.populateNativeAdView(nativeAd, adView);
                    mContainer.removeAllViews();
                    mContainer.addView(adView);
                    // Load success is reported only after the view is in the container; the SDK's
                    // onAdLoaded below only logs.
                    callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), mPosId, mAdType);
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(new AdEventListener())
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setContainerView(Map<String, View> map) throws Exception {

    }

    /**
     * Registers each asset view with the NativeAdView, fills headline, media, body, call-to-action
     * and icon, and hides what the ad lacks. setNativeAd is called only after all assets are
     * registered and filled. The layout must contain every referenced id, because the views are
     * used without null checks.
     */
    private void populateNativeAdView(NativeAd nativeAd,
                                      NativeAdView adView) {
        // Set the media view.
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // Make the overall container visible.
        adView.findViewById(R.id.ad_list_item_container).setVisibility(View.VISIBLE);

        // Headline and media content.
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        // These assets may be missing, so check before trying to display them.
        if (nativeAd.getBody() == null) {
            // A missing body or call-to-action is made INVISIBLE, so its space is kept; a missing
            // icon uses GONE below, so its space collapses.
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

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // 先禁止出现这几个字段；
        adView.getPriceView().setVisibility(View.GONE);
        // Price, store and advertiser are always hidden, even when the ad supplies them; they are
        // still registered above.
        adView.getStoreView().setVisibility(View.GONE);
        adView.getAdvertiserView().setVisibility(View.GONE);

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getMediaContent() != null ? nativeAd.getMediaContent().getVideoController() : null;

        // Only ads with video content get lifecycle callbacks.
        if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {

            // Pass a VideoLifecycleCallbacks object to the VideoController.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    // The video end callback does nothing beyond the superclass call.
                    super.onVideoEnd();
                }

            });
        }
    }

    private void removeAdViews() {
        // Clearing goes through UiUtils.runOnUiThread because views may only be changed on the UI
        // thread.
        UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * 关闭
     */
    @Override
    public void close() {
        // Container clearing is handed to the UI-thread helper, while destroy below runs on the
        // calling thread.
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void onResume() {

    }

    /**
     * Maps SDK events to callbacks: click to clicked, load failure to failure and impression to
     * showed; closed, opened and loaded are only logged.
     */
    public class AdEventListener extends AdListener {
        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LOG.d(TAG, "on AD clicked ...");
            callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LOG.d(TAG, "onAdClosed");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // If anything in this block throws, the stack trace is
            // printed and the failure callback is not sent.
            try {
                LOG.d(TAG, "on render fail: code=" + loadAdError.getCode() + ", msg=" + loadAdError.toString());
                // The whole error's toString, not just its message, is sent as the failure reason.
                callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error=" + loadAdError.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            LOG.d(TAG, "onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            LOG.d(TAG, "onAdLoaded");
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LOG.d(TAG, "on AD show ...");
            // The impression event is the only place a showed callback is sent for this ad.
            callbackOnAdShowed(SourceEnum.GOOGLE.toString(), mPosId, null);
        }
    }
}
