/*
 * Shows Google native ads inside a container the caller supplies, rendering each ad with the
 * native template views. setContainerView(ViewGroup) must come before load, because the ad handler
 * adds a TemplateView straight into mContainer, and setType picks the small or medium template.
 * load reports callbackToLoad, then builds an AdLoader whose native-ad handler keeps each ad in
 * mNativeAds, attaches its template and reports success. NativeAdEventListener2 turns failures,
 * impressions and clicks into the matching BasicAd callbacks. close later clears the container and
 * destroys every kept ad on the UI thread.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldarel.android.p1.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class GoogleNativeExpressAd
    extends BasicAd
    implements NativeExpressAd, INativeUnifiedAD {

    /**
     * Parent view for the rendered templates; it stays null until setContainerView(ViewGroup) is
     * called.
     */
    private ViewGroup mContainer;

    /**
     * Every ad delivered since the last close, kept so that close can destroy them all; load never
     * removes older entries.
     */
    private final List<NativeAd> mNativeAds = new ArrayList<>();

    /**
     * Template selector read each time an ad arrives: 2 picks the small template, and any other
     * value, including the default 0, picks the medium one.
     */
    private int type;

    /**
     * Besides passing the activity to the base class, sets mContext to it; the loader, the
     * template views and the UI-thread posts all use mContext.
     */
    public GoogleNativeExpressAd(Activity context) {
        super(context, "GoogleNativeExpressAd");
        this.mContext = context;
    }

    /**
     * Does not assign mContext itself.
     */
    public GoogleNativeExpressAd(Context context) {
        super(context, "GoogleNativeExpressAd");
    }

    /**
     * The map form is ignored; only the ViewGroup overload stores a container.
     */
    @Override
    public void setContainerView(Map<String, View> mAdsViews)
        throws Exception {
    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    /**
     * Clears the container on the UI thread without destroying any ad held in mNativeAds.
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
        // View removal, destroying the ads and clearing the list are queued together in one
        // Implementable, so they run in that order on the UI thread.
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
                for (NativeAd nativeAd : mNativeAds) {
                    nativeAd.destroy();
                }
                mNativeAds.clear();
            }
        });
    }

    @Override
    public void load(int adType)
        throws Exception {

        // An invalid position id ends load with no callback of any kind.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }

        try {
            // Video in these ads starts with sound on, unlike the muted setting in the other
            // native ad classes here.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(false)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            // callbackToLoad is reported before the loader is built. Any exception while building
            // or requesting is caught here and reported through the failure callback.
            callbackToLoad(SourceEnum.GOOGLE.toString(), this.mPosId);
            LOG.d(TAG, "load =" + mPosId);
            // The AdListener will manage the callbacks.
            AdLoader adLoader = new AdLoader.Builder(mContext, mPosId)
                    .forNativeAd(ad -> {
                        // Kept before any view is built, so that close can destroy it later.
                        mNativeAds.add(ad);
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                        int layout = R.layout.gnt_medium_template_view;
                        // small image style layout
                        if (type == 2) {
                            layout = R.layout.gnt_small_template_view;
                        }
                        TemplateView template = new TemplateView(mContext, layout);
                        template.setStyles(styles);
                        template.setNativeAd(ad);

                        // Added without clearing the container first, so each further load places
                        // another template beside the earlier ones.
                        mContainer.addView(template);

                        // Success is reported from this handler and not from onAdLoaded, which
                        // only logs.
                        callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(),
                                                this.mPosId, this.mAdType);
                    })
                    .withNativeAdOptions(adOptions)
                    .withAdListener(new NativeAdEventListener2())
                    .build();

            // Only starts the request; results come back later through the handler above or
            // through the listener.
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            callbackOnLoadFail(SourceEnum.GOOGLE.toString(), mPosId, "error=" + e.toString());
        }
    }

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

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Inner class, so each callback reads the outer mPosId and calls the outer BasicAd callbacks.
     */
    public class NativeAdEventListener2
        extends AdListener {

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LOG.d(TAG, "on AD clicked ...");
            callbackOnAdClicked(SourceEnum.GOOGLE.toString(), mPosId);
        }

        /**
         * onAdClosed, onAdLoaded and onAdOpened only log or call super; none of them triggers a
         * BasicAd callback.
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
                // An exception from the failure callback is printed, not rethrown.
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
