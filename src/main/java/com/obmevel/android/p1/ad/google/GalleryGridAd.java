/*
 * Loads one Google native ad for the placement in mPosId and shows it as the only child of a
 * container set by the caller. Call setContainerView(ViewGroup) before load. When an ad arrives,
 * the loader callback inflates ad_gallery_item, fills it, swaps the container's children and
 * reports success. The nested listener reports clicks, impressions and load failures through the
 * BasicAd callbacks. close clears the container and destroys the held ad.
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
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.imageview.ShapeableImageView;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.Map;

import org.json.JSONException;

public class GalleryGridAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {

    private static final String TAG = "GalleryGridAd";
    /**
     * The ad now bound to the container; it is destroyed when a newer ad replaces it or on close.
     */
    private NativeAd mNativeAd;

    /**
     * Set only through setContainerView(ViewGroup); the success path in load uses it without a
     * null check, so it must be set before an ad arrives.
     */
    private ViewGroup mContainer;

    public GalleryGridAd(Activity context) {
        super(context, TAG);
        // Only this overload assigns mContext here; the Context overload makes no such assignment.
        this.mContext = context;
    }


    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    public GalleryGridAd(Context context) {
        super(context, TAG);
    }

    /**
     * Binds the layout's body, call-to-action, icon and headline views to the NativeAdView, then
     * fills each asset that both the layout and the ad provide.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setBodyView(adView.findViewById(R.id.ad_gallery_text));
        adView.setCallToActionView(adView.findViewById(R.id.ad_gallery_more));
        adView.setIconView(adView.findViewById(R.id.ad_gallery_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        // When an asset is missing, the view keeps its layout visibility instead of showing an
        // empty element; icon and body follow the same pattern.
        if (adView.getCallToActionView() != null && nativeAd.getCallToAction() != null) {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // The icon drawable goes on as the view's background, not as its image source.
        if (adView.getIconView() != null && nativeAd.getIcon() != null) {
            adView.getIconView().setVisibility(View.VISIBLE);
            ((ShapeableImageView) adView.getIconView()).setBackground(nativeAd.getIcon().getDrawable());
        }

        if (adView.getBodyView() != null && nativeAd.getBody() != null) {
            ((TextView) adView.getBodyView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        // The asset views are bound before setNativeAd, so they are in place when the ad is
        // registered with the view.
        adView.setNativeAd(nativeAd);
    }

    private void removeAdViews() {
        // Posted through UiUtils because changes to the view hierarchy must run on the UI thread.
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
        // The removal is posted and may run after the destroy below, which happens at once on the
        // calling thread.
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
        if (this.mNativeAd != null) {
            this.mNativeAd.destroy();
        }
    }

    /**
     * Each handler calls the AdListener super method first, then reports to BasicAd with the
     * Google source name and the current mPosId; onAdLoaded only logs because the native-ad
     * callback in load reports success.
     */
    public class GalleryAdEventListener extends AdListener {

        public GalleryAdEventListener() {
            super();
        }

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
            try {
                // An exception here is printed and not rethrown, so the failure callback can be
                // skipped silently.
                LOG.d(TAG, "on render fail: code=" + loadAdError.getCode() + ", msg=" + loadAdError.toString());
                callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId,  "error=" + loadAdError.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
            LOG.d(TAG, "on AD show ...");
            // The SDK's impression event is what reports the ad as shown; show() itself does
            // nothing.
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

    @Override
    public void load(int expectedCount) throws Exception {
        // A placement equal to INVALID_POSID returns before callbackToLoad, so no callbacks fire
        // at all.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        callbackToLoad(SourceEnum.GOOGLE.toString(), mPosId);
        LOG.d(TAG, "load =" + mPosId);
        // Any video creative starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        AdLoader.Builder loader = new AdLoader.Builder(mContext, mPosId);
        // Runs once for each delivered ad; destroying the previous ad first keeps at most one
        // NativeAd alive per instance.
        loader.forNativeAd(nativeAd -> {
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mNativeAd = nativeAd;


            NativeAdView adView = (NativeAdView) View.inflate(mContext, R.layout.ad_gallery_item, null);
            populateNativeAdView(nativeAd, adView);

            // Clearing first keeps the new view as the only child: a second successful load
            // replaces the first ad view rather than stacking beside it.
            mContainer.removeAllViews();
            mContainer.addView(adView);

            callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), mPosId, mAdType);
        }).withNativeAdOptions(adOptions);

        AdListener adListener = new GalleryAdEventListener();
        AdLoader adLoader = loader.withAdListener(adListener).build();

        // The request is asynchronous; results come back through the lambda above or through the
        // listener's onAdFailedToLoad.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * These interface methods are empty here, so calling them has no effect.
     */
    @Override
    public void loadCache(int expectedCount) throws Exception {

    }

    @Override
    public void show() {

    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int widthDp, int heightDp) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setContainerView(Map<String, View> views) throws Exception {

    }
}
