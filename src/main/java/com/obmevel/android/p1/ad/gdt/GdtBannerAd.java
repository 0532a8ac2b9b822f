/*
 * Shows a GDT unified banner in a container supplied by the caller, with all view work on the UI
 * thread. load creates a banner only when none exists, adds it with centred layout params and
 * starts loading. refresh reloads the existing banner. close removes and destroys the banner and
 * clears mBannerView, so the next load creates a new one. The banner's own close callback also
 * routes into close, and the slot size is fixed at construction from the display.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtBannerAd extends BasicAd implements BannerAd {
    /**
     * Set once in the constructor to the full display width and one eighth of the display height.
     * setSlotViewSize does not change them.
     */
    private int mSlotWidth;
    private int mSlotHeight;
    private ViewGroup mContainer;
    private UnifiedBannerView mBannerView;

    public GdtBannerAd(Activity activity) {
        super(activity, "GdtBannerAd");

        Point point = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(point);
        mSlotWidth = Math.abs(point.x);
        // point.y / 8 is integer division, so the value is truncated before Math.round sees it; a
        // 2340 px tall display gives 292.
        mSlotHeight = Math.round(point.y / 8);
    }

    /**
     * Removal and destroy are wrapped separately, so a failure in removeView still lets destroy
     * run. Errors from both steps are discarded.
     */
    private void closeBannerAd(ViewGroup container, UnifiedBannerView bannerView) {
        if (bannerView != null) {
            LOG.i(TAG, "close banner1 AD ...");

            try {
                container.removeView(bannerView);
            } catch (Throwable e) {
            }

            try {
                bannerView.destroy();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Sizes the banner from mSlotWidth and mSlotHeight, with 2 px margins on every side, centred
     * in a FrameLayout parent.
     */
    private FrameLayout.LayoutParams getUnifiedBannerLayoutParams() {
        Point point = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(point);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mSlotWidth, mSlotHeight);
        layoutParams.leftMargin = 2;
        layoutParams.rightMargin = 2;
        layoutParams.topMargin = 2;
        layoutParams.bottomMargin = 2;
        layoutParams.gravity = Gravity.CENTER;

        return layoutParams;
    }

    private UnifiedBannerView loadBannerAd(String posId, int timeout) {
        LOG.i(TAG, "load banner AD: posId=" + posId);

        callbackToLoad(SourceEnum.GDT.toString(), mPosId);

        UnifiedBannerView bv = new UnifiedBannerView(mActivity, posId, new BannerAdListener());
        // Must run on the UI thread, and mContainer must be set; load supplies the thread. The
        // container is made visible only after the request starts.
        mContainer.addView(bv, getUnifiedBannerLayoutParams());

        bv.loadAD();
        mContainer.setVisibility(View.VISIBLE);

        return bv;
    }

    private void refreshBannerAd(UnifiedBannerView bannerView) {
        if (bannerView != null) {
            try {
                LOG.i(TAG, "refresh banner AD ...");
                bannerView.loadAD();
            } catch (Throwable e) {
                LOG.e(TAG, "refresh banner AD failed: " + e);
            }
        }
    }

    @Override
    public synchronized void close() {
        // mBannerView is cleared only after removal, inside the UI task. A load that runs
        // afterwards therefore sees null and builds a new banner.
        UiUtils.runOnUiThread(mActivity, new Implementable("closeBannerAd") {
            @Override
            public void implement() {
                if (mBannerView != null) {
                    closeBannerAd(mContainer, mBannerView);
                    mBannerView = null;
                }
            }
        });
    }

    @Override
    public synchronized void load(int timeout) throws Exception {

        if (INVALID_POSID.equals(mPosId)) {
            return;
        }

        // The null check sits inside the UI-thread task, so two queued loads create at most one
        // banner.
        UiUtils.runOnUiThread(mActivity, new Implementable("loadBannerAd") {
            @Override
            public void implement() {
                if (null == mBannerView) {
                    // Any exception, such as one from a missing container, is swallowed.
                    // mBannerView then stays null, so the next load tries again.
                    try {
                        // Reports a fixed version string for the GDT SDK.
                        callbackSetSdkVersion(SourceEnum.GDT.toString(), "4.310.1180");
                        mBannerView = loadBannerAd(mPosId, timeout);
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        // Does nothing when no banner exists. A failure inside loadAD is logged rather than
        // thrown.
        UiUtils.runOnUiThread(mActivity, new Implementable("refreshBannerAd") {
            @Override
            public void implement() {
                refreshBannerAd(mBannerView);
            }
        });
    }

    @Override
    public void setNewUserProtect(boolean protectNewUser) {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    public class BannerAdListener implements UnifiedBannerADListener {
        @Override
        public void onNoAD(AdError adError) {
        }

        @Override
        public void onADClosed() {
            // A close from inside the banner releases it the same way as a call to close() does.
            GdtBannerAd.this.close();
        }

        @Override
        public void onADClicked() {
        }

        @Override
        public void onADLeftApplication() {
        }

        @Override
        public void onADOpenOverlay() {
        }

        @Override
        public void onADCloseOverlay() {
        }

        @Override
        public void onADExposure() {
        }

        @Override
        public void onADReceive() {
        }
    }
}
