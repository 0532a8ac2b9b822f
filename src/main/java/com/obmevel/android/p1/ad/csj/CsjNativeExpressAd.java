/*
 * Loads a batch of CSJ native express ads, renders them one at a time, and places each shown view
 * into a container supplied by the caller. load() posts to the UI thread and starts a preload
 * request. ExpressLoadListener destroys the previous ads and stores the result as
 * mTTNativeExpressAdList. show() picks the next ad in rotation and renders it once; its view is
 * added to the container only when ExpressInteractionListener.onAdShow fires. mTTAdNative marks a
 * request in flight and is cleared by the load result, by an error and by close(), while loadCache
 * hands loading to CsjNativeCache instead of this object.
 */
package com.obmevel.android.p1.ad.csj;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.cache.CsjNativeCache;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CsjNativeExpressAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {
    /**
     * Ads from the latest load result, possibly empty; each new result replaces the list after the
     * old ads are destroyed.
     */
    private List<TTNativeExpressAd> mTTNativeExpressAdList;
    /**
     * Non-null only while a request is in flight, since the load result, an error and close() all
     * clear it.
     */
    private TTAdNative mTTAdNative;
    private int mSlotWidth = 300;
    private int mSlotHeight = 350;
    /**
     * Rotation counter for show(); it is reduced modulo the list size before use.
     */
    private int mCurrentIndex;
    /**
     * Ads rendered since the last load or close; show() renders an ad only if it is absent here.
     */
    private Set<TTNativeExpressAd> mRenderAds = new HashSet<>();
    /**
     * When true, the next load result calls show() at once; it starts true and load() recomputes
     * it on every request.
     */
    private boolean mNeedShowAd = true;
    private boolean mHasShowDownloadActive = false;
    /**
     * Target for ad views, set by setContainerView(ViewGroup); addAdViews2Container does nothing
     * while it is null.
     */
    private ViewGroup mContainer;

    public CsjNativeExpressAd(Context context) {
        super(context, "CsjNativeExpressAd");
    }

    public CsjNativeExpressAd(Activity activity) {
        super(activity, "CsjNativeExpressAd");
        mContext = activity;
    }

    /**
     * Replaces whatever the container holds with the ad view and makes the container visible; a
     * FrameLayout container gets wrap-content params centred in it, and other container types keep
     * the view's own params.
     */
    private void addAdViews2Container(View adView) {
        if (mContainer != null) {
            if (mContainer.getChildCount() > 0) {
                mContainer.removeAllViews();
            }

            LOG.i(TAG, "add view(" + adView + ") to container(" + mContainer + ")");
            if (mContainer instanceof FrameLayout) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER;
                adView.setLayoutParams(layoutParams);
            }

            mContainer.addView(adView);
            mContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for every ad of a load result and again just before rendering, so each ad gets a
     * fresh interaction listener on each call.
     */
    private void bindAdListener(TTNativeExpressAd ad) {
        LOG.i(TAG, "bind AD listener: ad=" + ad);
        ad.setExpressInteractionListener(new ExpressInteractionListener());
        bindDislikeEvent(ad);
        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            ad.setDownloadListener(new AppDownloadListener());
        }
    }

    /**
     * No dislike callback is set when mActivity is null; when one is set, its handlers do nothing.
     */
    private void bindDislikeEvent(TTNativeExpressAd ad) {
        Activity activity = mActivity;
        if (activity != null) {
            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onSelected(int position, String value) {
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * Destroys each non-null ad and ignores failures, so one failing ad does not stop the rest,
     * then drops the list.
     */
    private void destroyNativeExpressAdList() {
        if (!ObjUtils.empty(mTTNativeExpressAdList)) {
            for (TTNativeExpressAd ad : mTTNativeExpressAdList) {
                if (ad != null) {
                    try {
                        LOG.i(TAG, "destroy AD: ad=" + ad);
                        ad.destroy();
                    } catch (Throwable e) {

                    }
                }
            }
        }
        mTTNativeExpressAdList = null;
    }

    /**
     * Clears the container, reports the load, then asks for loadCount ads in preload mode; the
     * call returns at once and the results arrive on ExpressLoadListener.
     */
    private TTAdNative loadExpressAd(String posId, int loadCount, int width, int height) {
        LOG.i(TAG, "load native express AD: posId=" + posId);
        removeAdViews();
        callbackToLoad(SourceEnum.CSJ.toString(), this.mPosId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(false)
                .setAdCount(loadCount)
                .setAdLoadType(TTAdLoadType.PRELOAD)
                .setExpressViewAcceptedSize(width, height)
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        ttAdNative.loadNativeExpressAd(adSlot, new ExpressLoadListener());
        return ttAdNative;
    }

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

    /**
     * Each ad renders at most once per load: an ad already in mRenderAds is only logged, so once
     * show() wraps around the list a repeated ad is not rendered again.
     */
    private void showNativeExpressAd(final TTNativeExpressAd ad) {
        if (ad != null) {
            if (!mRenderAds.contains(ad)) {
                bindAdListener(ad);

                LOG.i(TAG, "render AD: ad=" + ad + ", view=" + ad.getExpressAdView());
                ad.render();
                mRenderAds.add(ad);
            } else {
                LOG.i(TAG, "mRenderAds.contains(ad)=" + ad);
            }
        } else {
            LOG.i(TAG, "null == ad");
        }
    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotHeight = height;
        mSlotWidth = width;
    }

    @Override
    public void load(final int maxAdsIndex) throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        LOG.d(TAG, "load native express AD: mSlotWidth=" + mSlotWidth);
        // Checked here and again inside the posted task, because several load() calls may queue
        // tasks before the first one sets mTTAdNative.
        if (mTTAdNative == null) {
            UiUtils.runOnUiThread(mContext, new Implementable("load") {
                @Override
                public void implement() {
                    if (mTTAdNative == null) {
                        callbackSetSdkVersion(SourceEnum.CSJ.toString(), TTAdSdk.getAdManager().getSDKVersion());
                        mHasShowDownloadActive = false;
                        mRenderAds.clear();

                        // Whether the coming result is shown automatically depends on count, which
                        // is reset to 0 straight after.
                        mNeedShowAd = (count >= 0);
                        count = 0;
                        mCurrentIndex = 0;
                        // maxAdsIndex is used as the number of ads requested; the width is
                        // mSlotWidth and the height argument is 0, not mSlotHeight.
                        mTTAdNative = loadExpressAd(mPosId, maxAdsIndex, mSlotWidth, 0);
                    }
                }
            });
        }
    }

    /**
     * Read by load() to decide mNeedShowAd and then reset to 0 there.
     */
    int count = 0;

    @Override
    public void loadCache(int maxAdsCount) throws Exception {
        // Loads through the CsjNativeCache singleton with a count of 1 whatever maxAdsCount is,
        // and leaves this object's ad list untouched.
        CsjNativeCache.getInstance(mContext).load(1, this.mPosId, mSlotWidth);
    }

    @Override
    public void show() {
        UiUtils.runOnUiThread(mContext, new Implementable("show") {
            @Override
            public void implement() {
                if (!ObjUtils.empty(mTTNativeExpressAdList)) {
                    try {
                        // Example: with 3 ads and mCurrentIndex 4, index is 1, ad 1 is shown, and
                        // mCurrentIndex becomes 2.
                        int index = mCurrentIndex % mTTNativeExpressAdList.size();
                        showNativeExpressAd(mTTNativeExpressAdList.get(index));
                        mCurrentIndex = index + 1;
                    } catch (Throwable e) {
                        LOG.e(TAG, "show AD(" + mCurrentIndex + ") failed: " + e);
                    }
                } else {
                    LOG.i(TAG, "AD not prepared ...");
                    // With no ads held, the request is remembered, and the next load result calls
                    // show().
                    mNeedShowAd = true;
                }
            }
        });
    }

    @Override
    public void close() {
        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                // All state is reset in one UI-thread task; after it runs, show() only sets
                // mNeedShowAd until a new load delivers ads.
                destroyNativeExpressAdList();
                mRenderAds.clear();
                mCurrentIndex = 0;
                mTTAdNative = null;
                mNeedShowAd = false;
                mHasShowDownloadActive = false;
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setContainerView(Map<String, View> container) throws Exception {

    }

    public class ExpressLoadListener implements TTAdNative.NativeExpressAdListener {

        @Override
        public void onError(int code, String message) {
            // Clearing the loader lets a later load() retry.
            callbackWithError(ErrorCodeDefined.PROVIDER_ERROR, "LISTENER_ERROR:" + message);
            mTTAdNative = null;
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            LOG.i(TAG, "onNativeExpressAdLoad, ads=" + ads);
            // Cleared first, so load() can request again even when this result is empty.
            mTTAdNative = null;
            destroyNativeExpressAdList();
            // Stored before the empty check, so an empty result also replaces the old ads and
            // leaves show() with nothing to show.
            mTTNativeExpressAdList = ads;

            if (ObjUtils.empty(ads)) {
                callbackWithError(ErrorCodeDefined.LOAD_RESULT_EMPTY);
                return;
            }

            if (ads.size() < 2) {
                LOG.w(TAG, String.format("cached AD size is %d less than 2", ads.size()));
            }
            // Listeners are bound to every ad here, before any of them is rendered.
            for (TTNativeExpressAd ad : ads) {
                bindAdListener(ad);
            }

            callbackToLoadOK();
            // True here either from the count check in load() or from a show() call made while no
            // ads were held.
            if (mNeedShowAd) {
                show();
            }
        }
    }

    public class ExpressInteractionListener implements TTNativeExpressAd.ExpressAdInteractionListener {

        @Override
        public void onAdClicked(View view, int type) {
            LOG.i(TAG, "AD clicked : type=" + type + ", view=" + view);
            callbackToClick();
        }

        @Override
        public void onAdShow(View view, int type) {
            LOG.i(TAG, "AD show: type=" + type);
            // The ad view reaches the container only here, after the SDK reports the show, not on
            // render success.
            addAdViews2Container(view);
            callbackToShow();
        }

        @Override
        public void onRenderFail(View view, String msg, int code) {
            LOG.w(TAG, "CSJ native express ad render failed: msg=" + msg + ", code=" + code);
            callbackWithError(ErrorCodeDefined.PROVIDER_ERROR);
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            // Only logs; the view is attached later in onAdShow.
            LOG.i(TAG, "CSJ native express ad render successed: width=" + width + ", height=" + height);
        }
    }

    public class AppDownloadListener implements TTAppDownloadListener {

        @Override
        public void onIdle() {
            mHasShowDownloadActive = false;
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Sets the flag on the first active report; later reports leave it true until onIdle.
            if (!mHasShowDownloadActive) {
                mHasShowDownloadActive = true;
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

        }

        @Override
        public void onInstalled(String fileName, String appName) {

        }
    }
}
