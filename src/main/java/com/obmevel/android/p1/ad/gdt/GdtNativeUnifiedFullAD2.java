/*
 * Full-screen variant of the base native ad. It takes layout 2 from the cache and, after the base
 * class fills the common fields, sizes the background and the poster or media view to the ad's
 * picture. It picks one of two visual styles at random on each render.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldarel.android.p1.R;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtNativeUnifiedFullAD2 extends GdtNativeUnifiedBaseAD2 implements NativeExpressAd,
        GdtNativeUnifiedADCache.UnifiedADCacheListener {

    private MediaView gdtMediaView;

    public GdtNativeUnifiedFullAD2(Context context) {
        super(context);
    }

    public GdtNativeUnifiedFullAD2(Activity act) {
        super(act);
    }

    /**
     * Relies on unifiedADCache, which the base class creates in load or loadCache, so it only
     * works after one of those has run.
     */
    @Override
    public View getAdView() {
        return unifiedADCache.getAdView(2);
    }


    @Override
    public void setAdLayout(NativeUnifiedADData ad) {
        gdtMediaView = mCustomContainer.findViewById(R.id.gdt_media_view);
        // These are the description view's params, and the style branches below change their top
        // margin.
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) mTextDesc2.getLayoutParams();
        FrameLayout adBgLayout = mCustomContainer.findViewById(R.id.full_ad_bg);
        RelativeLayout.LayoutParams bgLayoutParams = (RelativeLayout.LayoutParams) adBgLayout.getLayoutParams();
        // The background box matches the picture width and is 8 dp taller than the picture.
        bgLayoutParams.height = ad.getPictureHeight() + UiUtils.dp2px(mContext, 8);
        bgLayoutParams.width = ad.getPictureWidth();
        adBgLayout.setBackgroundResource(R.drawable.native_ad_fullscreen_center_bg);
        ImageView mStart = mCustomContainer.findViewById(R.id.native_ad_start);
        // getRandom is odd for 25 of its 50 possible values, so each style is chosen about half
        // the time. This style shows the start icon, hides the first description and pulses the
        // call-to-action button instead of running the diffuse effect.
        if (getRandom() % 2 == 1) {
            mStart.setVisibility(View.VISIBLE);
            iconLayoutParams.topMargin = UiUtils.dp2px(mContext, 155);
            adBgLayout.setBackground(null);
            mCustomContainer.setBackgroundResource(R.drawable.native_ad_fullscreen_bg2);
            mTextDesc.setVisibility(View.GONE);
            ViewGroup.LayoutParams imageLayoutParams;
            // Type 2 ads display in the media view and other types in the poster, so the matching
            // view is resized.
            if (ad.getAdPatternType() == 2) {
                imageLayoutParams = gdtMediaView.getLayoutParams();

            } else {
                imageLayoutParams = mImagePoster.getLayoutParams();
            }
            // The width is the value from UiUtils.getScreenWidthDp less 36 dp converted to pixels;
            // the other style subtracts 20 dp.
            imageLayoutParams.width = (int) (UiUtils.getScreenWidthDp(null == mActivity
                    ? mContext : mActivity) - UiUtils.dp2px
                    (null == mActivity ? mContext : mActivity, 36));
            // The height keeps the picture's aspect ratio. For example, a width of 1000 with a
            // 1280x720 picture gives 1000 / 1280 * 720 = 562.
            imageLayoutParams.height = (int) ((float) imageLayoutParams.width /
                    (float) ad.getPictureWidth() * (float) ad.getPictureHeight());

            adBtnLayout.setBackgroundResource(R.drawable.btn_bg_creative);
            diffuseView.stop();
            buttonAnimation(mCustomContainer.findViewById(R.id.btn_listitem_creative));
        } else {
            // Second style: start icon hidden, first description shown, and the diffuse effect
            // running behind a different button background.
            iconLayoutParams.topMargin = UiUtils.dp2px(mContext, 20);
            ViewGroup.LayoutParams imageLayoutParams;
            if (ad.getAdPatternType() == 2) {
                imageLayoutParams = gdtMediaView.getLayoutParams();

            } else {
                imageLayoutParams = mImagePoster.getLayoutParams();
            }
            imageLayoutParams.width = (int) (UiUtils.getScreenWidthDp(null == mActivity
                    ? mContext : mActivity) - UiUtils.dp2px
                    (null == mActivity ? mContext : mActivity, 20));
            imageLayoutParams.height = (int) ((float) imageLayoutParams.width /
                    (float) ad.getPictureWidth() * (float) ad.getPictureHeight());

            mStart.setVisibility(View.GONE);
            mTextDesc.setVisibility(View.VISIBLE);
            mCustomContainer.setBackgroundResource(R.drawable.native_ad_fullscreen_bg);

            adBgLayout.setBackgroundResource(R.drawable.native_ad_fullscreen_center_bg);
            adBtnLayout.setBackgroundResource(R.drawable.btn_bg_creative2);
            diffuseView.start();
        }
        LOG.d(TAG, "layoutParams width=" + bgLayoutParams.width + "," +
                "height=" + bgLayoutParams.height + "," + ad.getPictureHeight());
    }


}
