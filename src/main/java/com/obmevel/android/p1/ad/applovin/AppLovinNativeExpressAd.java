/*
 * Loads an AppLovin MAX native ad into a custom banner layout and places it in a container
 * supplied by the caller. The caller sets the container with setContainerView. Then load(width) or
 * show() calls createNativeAd, which tears down any previous loader and ad, binds the layout's
 * views, wires its dismiss icon to close() and starts loading. When the ad arrives, the listener
 * reports load success and display together, swaps the ad view into the container and sets
 * isNativeAdLoaded. After that, show() only re-attaches the view. close() reports the close and
 * empties the container.
 */
package com.obmevel.android.p1.ad.applovin;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldarel.android.p1.R;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.Map;

public class AppLovinNativeExpressAd extends BasicAd implements NativeExpressAd, INativeUnifiedAD {
    private ViewGroup mContainer;

    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;
    /**
     * Set only in onNativeAdLoaded and never cleared in this class. It decides whether show()
     * re-attaches the existing view or starts a new load, and whether setContainerView empties the
     * old container.
     */
    private boolean isNativeAdLoaded = false; // 是否已加载广告
    @Override
    public void setContainerView(Map<String, View> adViewMap) throws Exception {
    }

    /**
     * The outgoing container is emptied only once an ad has loaded, so switching containers before
     * the first load leaves the old one untouched. The new container is not filled here.
     */
    @Override
    public void setContainerView(ViewGroup container) {

        LOG.d(TAG,"setContainerView==mContainer hashcode:"+(mContainer==null?"null":mContainer.hashCode()) +" , newContainer:"+(container==null?"null":container.hashCode()));

        if (mContainer != null && isNativeAdLoaded) {
            mContainer.removeAllViews();
        }
        mContainer = container;
    }

    /**
     * The closed callback fires at once, while the views are removed through UiUtils.runOnUiThread
     * rather than directly. The container reference is kept, so a later show() can fill it again.
     */
    @Override
    public void close() {

        // 通知广告关闭
        callbackOnClosed(SourceEnum.APP_LOVIN.toString(),mPosId);
        LOG.d(TAG,"close==mContainer hashcode:"+(mContainer==null?"null":mContainer.hashCode()));

        UiUtils.runOnUiThread(mContext, new Implementable("close") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }


    /**
     * Unlike the Context constructor at the end of the class, this one also stores the activity in
     * mActivity.
     */
    public  AppLovinNativeExpressAd(Activity activity) {
        super(activity, "AppLovinNativeExpressAd");
        mActivity=activity;
    }

     int visibleHeight;
     int visibleWidth;
     int realWidth;
    /**
     * The width argument is not used. An INVALID_POSID returns silently with no callback; any
     * other posId starts a fresh load.
     */
    @Override
    public void load(int width) throws Exception {
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        createNativeAd();
    }
    MaxNativeAdView nativeAdView; // 自定义的 MaxNativeAdView
    /**
     * Each call discards the previous ad and loader before creating new ones, so repeated calls do
     * not leave two loaders listening. The old ad is destroyed through the old loader before that
     * loader itself is destroyed.
     */
    public void createNativeAd() {
        // 通知开始加载
        callbackToLoad(SourceEnum.APP_LOVIN.toString(), mPosId);

        if (nativeAdLoader != null) {
            if (nativeAd != null) {
                nativeAdLoader.destroy(nativeAd);
                nativeAd = null;
            }
            nativeAdLoader.destroy();
        }

        // 创建 MaxNativeAdLoader 实例
        nativeAdLoader = new MaxNativeAdLoader(mPosId, mContext);

        // 初始化自定义布局
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_custom_ad_banner_view)
                .setTitleTextViewId(R.id.title_text_view)
                .setBodyTextViewId(R.id.body_text_view)
                .setAdvertiserTextViewId(R.id.advertiser_text_view)
                .setIconImageViewId(R.id.icon_image_view)
                .setMediaContentViewGroupId(R.id.media_view_container)
                .setOptionsContentViewGroupId(R.id.options_view)
                .setStarRatingContentViewGroupId(R.id.star_rating_view)
                .setCallToActionButtonId(R.id.cta_button)
                .build();

        // This view is built from the binder's layout and passed to loadAd at the end of the
        // method. It is also the view that show() later re-attaches.
        nativeAdView = new MaxNativeAdView(binder, mContext);

        // The layout must contain iv_listitem_dislike, or the next line throws on a null view.
        // Tapping that icon runs close().
        View closeView = nativeAdView.findViewById(R.id.iv_listitem_dislike);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(MaxAd maxAd) {
                LOG.d(TAG, "onNativeAdClicked==" + maxAd.getAdUnitId());
                callbackOnAdClicked(SourceEnum.APP_LOVIN.toString(), mPosId);
            }

            @Override
            public void onNativeAdExpired(MaxAd ad) {
                super.onNativeAdExpired(ad);
                LOG.d(TAG, "onNativeAdExpired==" + ad.getNetworkName() + "," + ad.getNetworkPlacement());
            }

            // Building the detailed log line can throw, for example if getWaterfall() returns
            // null. In that case only the unit id is logged, and the load-fail callback runs
            // either way.
            @Override
            public void onNativeAdLoadFailed(String adUnitId, MaxError maxError) {
                try {
                    LOG.d(TAG, "onNativeAdLoadFailed==" + adUnitId + "," + maxError.getMessage() + "," + maxError.getCode() + "," + maxError.getWaterfall().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    LOG.d(TAG, "onNativeAdLoadFailed==" + adUnitId);
                }
                callbackOnLoadFail(SourceEnum.APP_LOVIN.toString(), mPosId, maxError.getMessage());
            }

            // Load success and display are reported back to back because the ad is put on screen
            // at once. mContainer must already be set, or removeAllViews throws. Any earlier ad is
            // destroyed before the new one replaces it.
            @Override
            public void onNativeAdLoaded(MaxNativeAdView maxNativeAdView, MaxAd maxAd) {
                LOG.d(TAG, "onAdLoaded==" + maxAd.getAdUnitId());
                callbackOnLoadSuccess(SourceEnum.APP_LOVIN.toString(), mPosId, maxAd.getAdUnitId());
                callbackOnAdShowed(SourceEnum.APP_LOVIN.toString(), mPosId, null);

                // 清理之前的广告
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd);
                }

                // 保存当前广告并更新布局
                nativeAd = maxAd;
                mContainer.removeAllViews();
                mContainer.addView(maxNativeAdView);
                isNativeAdLoaded = true; // 标记广告已加载
            }
        });
        nativeAdLoader.loadAd(nativeAdView);
    }



    @Override
    public void loadCache(int i) throws Exception {

    }

    /**
     * If an ad has loaded, the bound view is moved back into the container. Otherwise the same
     * INVALID_POSID guard as load() applies, and a new load starts that displays the ad when it
     * arrives.
     */
    @Override
    public void show() {

        // 如果广告已加载，则直接显示
        if (isNativeAdLoaded) {
            mContainer.removeAllViews();
            mContainer.addView(nativeAdView);
        } else {
            if (INVALID_POSID.equals(mPosId)) {
                return;
            }
            createNativeAd();
        }

    }

    @Override
    public void onResume() {

    }

    @Override
    public void setNewUserProtect(boolean arg) {

    }

    @Override
    public void setSlotViewSize(int expectedWidth, int expectedHeight) {

    }
    public AppLovinNativeExpressAd(Context context) {
        super(context, "AppLovinNativeExpressAd");

    }
}
