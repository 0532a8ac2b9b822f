/*
 * Loads one Google native ad at a time and renders it as a grid image tile from ad_grid_image
 * inside a container the caller supplies. After callbackToLoad, load starts an AdLoader. Its
 * handler destroys the previous ad, sets the tile background and fills the tile through
 * populateNativeAdView, then makes the container visible, replaces its contents and reports
 * success. PicGridAdEventListener maps failures, impressions and clicks to the BasicAd callbacks.
 * setContainerView(ViewGroup) must come before load, and close clears the container and destroys
 * the current ad.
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

import java.util.Map;

import org.json.JSONException;

public class PicGridAd
    extends BasicAd
    implements NativeExpressAd, INativeUnifiedAD {

    /**
     * Passed to the base constructor and used in every log line of this class.
     */
    private static final String TAG = "PicGridAd";
    private ViewGroup mContainer;
    /**
     * Holds only the most recent ad; a new arrival destroys the ad stored here first.
     */
    private NativeAd mNativeAd;

    /**
     * Also sets mContext to the activity after the base constructor runs; the Context constructor
     * below does not.
     */
    public PicGridAd(Activity context) {
        super(context, TAG);
        this.mContext = context;
    }

    public PicGridAd(Context context) {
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
        // Every lookup here is null-checked below, so the layout may leave out any of these ids
        // and the matching asset is skipped.
        adView.setIconView(adView.findViewById(R.id.icon_img));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        // Media content is set only when both the view and the content exist.
        if (adView.getMediaView() != null && nativeAd.getMediaContent() != null) {
            adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        }

        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // The icon becomes the view's background rather than an image source, so it is drawn to
        // the view's full bounds.
        if (adView.getIconView() != null && nativeAd.getIcon() != null) {
            adView.getIconView().setBackground(nativeAd.getIcon().getDrawable());
        }

        // With a null body the view keeps whatever visibility the layout gives it instead of being
        // hidden.
        if (adView.getBodyView() != null && nativeAd.getBody() != null) {
            ((TextView) adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // The call-to-action text is set even when the ad has none, and a null text shows as
        // empty.
        if (adView.getCallToActionView() != null) {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Called last, after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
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
        // leaves load after this callback has been reported.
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
                NativeAdView adView = (NativeAdView) View.inflate(mContext, R.layout.ad_grid_image, null);

                // The tile background is set in code from ad_grid_drawable each time an ad
                // arrives, before the assets are filled.
                adView.findViewById(R.id.ad_grid_bg)
                    .setBackground(mContext.getResources().getDrawable(R.drawable.ad_grid_drawable));
                populateNativeAdView(ad, adView);

                // The container is made visible before its contents are replaced, so a container
                // the caller hid appears once an ad arrives.
                mContainer.setVisibility(View.VISIBLE);
                // Clearing keeps exactly one tile in the container.
                mContainer.removeAllViews();

                mContainer.addView(adView);
                // Success is reported here, not in onAdLoaded, which only logs.
                callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), this.mPosId, this.mAdType);
            })
            .withNativeAdOptions(adOptions)
            .withAdListener(new PicGridAdEventListener())
            .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * loadCache, onResume, setNewUserProtect, setSlotViewSize and show do nothing here; the tile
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
    public class PicGridAdEventListener
        extends AdListener {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LOG.d(TAG, "on AD clicked ...");
            callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
        }

        /**
         * onAdClosed, onAdLoaded and onAdOpened only log or call super; they trigger no callback.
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
        }
    }
}
