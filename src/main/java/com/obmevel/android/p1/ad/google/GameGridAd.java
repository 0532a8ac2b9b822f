/*
 * Loads one Google native ad into a container set by the caller, using the ad_grid_game layout
 * with headline, image and call-to-action. setContainerView(ViewGroup) must come before load. When
 * the loader delivers an ad, its callback destroys any earlier ad, fills a freshly inflated view,
 * makes the container visible, replaces its children and reports success. The nested listener
 * relays clicks, impressions and load failures to BasicAd, and close clears the container and
 * destroys the held ad.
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
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.Map;

import org.json.JSONException;

public class GameGridAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {

    private static final String TAG = "GameGridAd";
    /**
     * The most recently delivered ad, kept so it can be destroyed when replaced or on close.
     */
    private NativeAd mNativeAd;

    /**
     * Used without a null check when an ad arrives, so it has to be set first.
     */
    private ViewGroup mContainer;

    public GameGridAd(Activity context) {
        super(context, TAG);
        // The Activity overload also stores the context in mContext; the Context overload does
        // not.
        this.mContext = context;
    }


    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    public GameGridAd(Context context) {
        super(context, TAG);
    }

    /**
     * Binds the layout's image, call-to-action and headline views, then copies the ad's assets
     * into them; this method binds no body view.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {

        adView.setIconView(adView.findViewById(R.id.ad_game_img));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));

        // Headline and call-to-action text are set whenever the view exists, even if the ad lacks
        // that asset, while the icon also needs a non-null ad icon.
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        if (adView.getIconView() != null && nativeAd.getIcon() != null) {
            // The icon drawable is set as the background of the ad_game_img view.
            adView.getIconView().setBackground(nativeAd.getIcon().getDrawable());
        }

        if (adView.getCallToActionView() != null) {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // setNativeAd comes after the asset views are bound, so the SDK registers the ad with
        // them.
        adView.setNativeAd(nativeAd);
    }

    private void removeAdViews() {
        // Changes to the view hierarchy must happen on the UI thread, so the removal is wrapped
        // and posted through UiUtils.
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
        // The removal is posted, but the destroy below runs at once on this thread, so the order
        // between them is not fixed.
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
     * Google source name and mPosId; onAdLoaded only logs because the native-ad callback reports
     * success.
     */
    public class GameAdEventListener extends AdListener {

        public GameAdEventListener() {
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
                // An exception is only printed, so a failure may go unreported to callers.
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
            // An impression, not a show call, marks the ad as shown.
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
        // An invalid placement returns before callbackToLoad, so listeners never see a load start.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        callbackToLoad(SourceEnum.GOOGLE.toString(), mPosId);
        LOG.d(TAG, "load =" + mPosId);
        // Any video creative starts muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        AdLoader.Builder loader = new AdLoader.Builder(mContext, mPosId);
        // Called for each delivered ad; destroying the prior ad first keeps live ads to one.
        loader.forNativeAd(nativeAd -> {
            if (mNativeAd != null) {
                mNativeAd.destroy();
            }
            mNativeAd = nativeAd;

            NativeAdView adView = (NativeAdView) View.inflate(mContext, R.layout.ad_grid_game, null);
            populateNativeAdView(nativeAd, adView);

            // The container is shown on every successful load, even if it was hidden before.
            mContainer.setVisibility(View.VISIBLE);

            // Removing before adding leaves exactly one ad view as the child.
            mContainer.removeAllViews();
            mContainer.addView(adView);

            callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(), mPosId, mAdType);
        }).withNativeAdOptions(adOptions);

        AdListener adListener = new GameAdEventListener();
        AdLoader adLoader = loader.withAdListener(adListener).build();

        // The request is asynchronous; outcomes come back through the lambda or through
        // GameAdEventListener.
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * These interface methods are no-ops in this class.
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
