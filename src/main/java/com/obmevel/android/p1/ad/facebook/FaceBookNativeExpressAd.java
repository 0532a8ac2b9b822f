/*
 * Requests an Audience Network native ad. load replaces any earlier NativeAd with a new one,
 * attaches a listener whose callbacks are empty, and asks for all media to be cached. close
 * destroys the ad and clears the container on the UI thread. show, loadCache and the Map container
 * setter have empty bodies, so nothing in this class puts a loaded ad into the container.
 */
package com.obmevel.android.p1.ad.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.async.Implementable;

import java.util.Map;

public class FaceBookNativeExpressAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {

    public FaceBookNativeExpressAd(Activity activity) {
        super(activity, "FaceBookNativeExpressAd");
        // The Activity constructor also stores the activity in mActivity, in addition to passing
        // it to the base class. The Context constructor does not set mActivity here.
        mActivity = activity;
    }

    public FaceBookNativeExpressAd(Context context) {
        super(context, "FaceBookNativeExpressAd");
    }

    /**
     * The current request. load destroys any earlier instance before replacing it, and close
     * destroys it and sets the field to null.
     */
    private NativeAd nativeAd;
    private NativeAdListener nativeAdListener;
    /**
     * Set through setContainerView(ViewGroup). Code here only clears this container; it never adds
     * views to it.
     */
    private ViewGroup mContainer;

    @Override
    public void close() {
        // Any loaded ad is destroyed. Views are removed on the UI thread. With no container set,
        // no views are removed.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    @Override
    public void setContainerView(Map<String, View> container) throws Exception {
    }

    @Override
    public void loadCache(int timeout) throws Exception {
    }

    @Override
    public void load(int timeout) throws Exception {
        // An invalid position ID leaves any existing ad untouched.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        // Each call destroys any earlier NativeAd and creates a new NativeAd and listener in its
        // place. The request that follows caches all media (MediaCacheFlag.ALL).
        if (nativeAd != null) {
            // The old ad is destroyed so it stops loading before the field is pointed at the new
            // instance.
            nativeAd.destroy();
        }
        nativeAd = new NativeAd(mContext, mPosId);

        // Kept in a field alongside the ad. Every callback is empty, so success, errors and clicks
        // go unreported.
        nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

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
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL)
                        .build());

    }

    @Override
    public void show() {
    }


    @Override
    public void setNewUserProtect(boolean protectNewUser) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }
}
