/*
 * Shows a Pangle banner inside a container supplied by the host and reports each stage through the
 * BasicAd callbacks. load clears the container, reports the SDK version and the load start, then
 * asks the SDK for a banner asynchronously. On success the previous banner is destroyed through
 * close, the new one is kept in mBannerAd, its interaction listener is bound, and its view is
 * placed centered in the container on the UI thread. The view only appears if setContainerView has
 * been called before the load completes, since it is added only when mContainer is non-null.
 */
package com.obmevel.android.p1.ad.pangle;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAdLoadListener;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerRequest;
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerSize;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

/**
 * 穿山甲 - 横幅广告
 *
 **/
public class PangleBannerAd extends BasicAd implements BannerAd {

    private ViewGroup mContainer;                   // 承载广告样式的容器
    /**
     * The banner currently held: non-null from a successful load until close destroys it and
     * clears the reference.
     */
    private PAGBannerAd mBannerAd;

    private int mSlotWidth = 600;
    private int mSlotHeight = 100;

    public PangleBannerAd(Activity activity) {
        super(activity, "PangleBannerAd");
    }

    /**
     * Container changes are posted through UiUtils so that the view tree is only changed on the UI
     * thread, even though this is called from the SDK load callback.
     */
    private void addAdViews2Container(final View adView) {
        UiUtils.runOnUiThread(mActivity, new Implementable("addAdViews2Container") {
            @Override
            public void implement() {
                // If no container has been set, the loaded view is dropped without any log or
                // callback.
                if (mContainer != null) {
                    LOG.i(TAG, "add view(" + adView + ") to container(" + mContainer + ")");
                    // Clears any earlier banner so the container never holds more than one ad
                    // view.
                    mContainer.removeAllViews();
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The view wraps its content and is centered, so a 320 by 50 banner in a wider
                    // container sits in the middle with space on both sides.
                    layoutParams.gravity = Gravity.CENTER;
                    mContainer.addView(adView, layoutParams);
                    mContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Show and click are forwarded to BasicAd with the PANGLE source and the current position ID;
     * a dismissal is only logged.
     */
    private void bindAdListener(PAGBannerAd ad) {
        ad.setAdInteractionListener(new PAGBannerAdInteractionListener() {
            @Override
            public void onAdShowed() {
                LOG.d(TAG, "Ad showed");
                callbackOnAdShowed(SourceEnum.PANGLE.toString(), mPosId, null);
            }

            @Override
            public void onAdClicked() {
                callbackOnAdClicked(SourceEnum.PANGLE.toString(), mPosId);
                LOG.d(TAG, "Ad clicked");
            }

            @Override
            public void onAdDismissed() {
                Log.e("ExpressView", "Ad dismissed");
                LOG.d(TAG, "Ad dismissed");
            }
        });
    }

    private void removeAdViews() {
        UiUtils.runOnUiThread(mActivity, new Implementable("removeAdViews") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Synchronized on the same lock as load, so a close cannot interleave with the setup at the
     * start of a load.
     */
    @Override
    public synchronized void close() {
        if (mBannerAd != null) {
            // Any Throwable from destroy is swallowed so close never throws, and the reference is
            // cleared either way, which makes a second close a no-op.
            try {
                LOG.i(TAG, "close banner AD ...");
                mBannerAd.destroy();
            } catch (Throwable ignore) {
            }
        }
        mBannerAd = null;
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int slotWidth, int slotHeight) {
        mSlotWidth = slotWidth;
        mSlotHeight = slotHeight;
    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    /**
     * Returns without any callback when the position ID is the invalid marker.
     */
    @Override
    public synchronized void load(int lazyLoadDelayTime) throws Exception {
        // 设置了未知的 POS ID，则直接返回
        if (INVALID_POSID.equals(mPosId))
            return;
        // Clears the old view before the request, so after a failed load the container stays empty
        // rather than showing a stale banner.
        removeAdViews();

        callbackSetSdkVersion(SourceEnum.PANGLE.toString(), PAGSdk.getSDKVersion());

        // The request size is fixed at 320 by 50 here, whatever slot size was stored.
        PAGBannerSize pagBannerSize = PAGBannerSize.BANNER_W_320_H_50;
        PAGBannerRequest request = new PAGBannerRequest(pagBannerSize);

        // The load start is reported before loadAd, so it always comes before the success or fail
        // callback for this request.
        callbackToLoad(SourceEnum.PANGLE.toString(), mPosId);
        PAGBannerAd.loadAd(mPosId, request, new PAGBannerAdLoadListener() {
            @Override
            public void onError(int errCode, String errMsg) {
                LOG.d(TAG, "load error : " + errCode + ", " + errMsg);
                removeAdViews();
                // The numeric error code is converted to a string to serve as the failure reason.
                callbackOnLoadFail(SourceEnum.PANGLE.toString(), mPosId, String.valueOf(errCode));
            }
            @Override
            public void onAdLoaded(PAGBannerAd ad) {
                // A null ad is ignored, with neither a success nor a fail callback.
                if (ad == null) {
                    return;
                }
                // Success is reported before the view is added to the container.
                callbackOnLoadSuccess(SourceEnum.PANGLE.toString(), mPosId, "banner");
                // Kept so close() can destroy it. A later successful load destroys the
                // previous banner before replacing this reference.
                close();
                mBannerAd = ad;
                LOG.d(TAG, "Load Ad Success");
                bindAdListener(mBannerAd);
                if (mBannerAd != null) {
                    addAdViews2Container(mBannerAd.getBannerView());
                }
            }
        });
    }
}
