/*
 * Builds a native ad card from a layout chosen by layoutType, fills it with Pangle native ad data
 * and places it in the host container. load posts to the UI thread, picks layoutId, reports the
 * SDK version and calls loadExpressAd, which clears the container, reports the load start and
 * requests an ad. When the ad arrives, onAdLoaded reports success, inflates the layout, finds its
 * child views, fills them and registers interaction through bindData, and attaches the media view.
 * It then calls show, which adds the inflated view to the container on the UI thread. convertView
 * and mCreativeButton are replaced on each successful load, and close only empties the container.
 */
package com.obmevel.android.p1.ad.pangle;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGImageItem;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdData;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAdLoadListener;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeRequest;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

import java.util.ArrayList;
import java.util.List;

public class PangleNativeExpressAd extends BasicAd implements NativeExpressAd {

    private ViewGroup mContainer;                   // 承载广告样式的容器
    /**
     * The most recently inflated ad card; it stays null until the first successful load, and show
     * only logs while it is null.
     */
    View convertView;
    private RequestManager mRequestManager;
    /**
     * Set in load on the UI thread before loadExpressAd runs; onAdLoaded reads it to inflate the
     * card.
     */
    private int layoutId;
    /**
     * Compared against LayoutType.TYPE_BOTTOM_SMALL_NATIVE in load; any other value, including the
     * default 0 if it is not that constant, selects the list-item layout.
     */
    private int layoutType;
    private TextView mCreativeButton;

    /**
     * The Glide request manager is tied to this activity, so icon loads follow its lifecycle.
     */
    public PangleNativeExpressAd(Activity mContext) {
        super(mContext, "PangleNativeExpressAd");
        this.mContext = mContext;
        this.mRequestManager = Glide.with(mContext);
    }

    public PangleNativeExpressAd(Context context) {
        super(context, "PangleNativeExpressAd");
        this.mRequestManager = Glide.with(mContext);
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    /**
     * The SDK logo view is cast to ImageView and made to fill the logo layout; nothing is added
     * when the data, the layout or the logo is missing.
     */
    private void addAdLogoView(RelativeLayout logoLayout, PAGNativeAdData adData) {
        if (adData == null) {
            return;
        }
        View adLogoView = adData.getAdLogoView();
        ImageView adLogo = (ImageView) adLogoView;

        if (logoLayout != null && adLogo != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            logoLayout.addView(adLogo, params);
        }
    }

    /**
     * Wires a freshly inflated card to the ad: it adds the logo, registers the whole card as
     * clickable and the button as the creative view, and fills the title, description, icon and
     * button text from adData.
     */
    private void bindData(View convertView, PAGNativeAd nativeAd, final PAGNativeAdData adData,
                          RelativeLayout adLogoViewLayout,
                          TextView mCreativeButton,
                          ImageView mDislike,
                          TextView mTextTitle,
                          TextView mTextDescription,
                          ImageView mImageViewPoster) {
        // bind data
        addAdLogoView(adLogoViewLayout, nativeAd.getNativeAdData());    // 为广告设置logo view

        // A tap anywhere on the card counts as a click, while the creative button is registered
        // separately as the call-to-action view.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(convertView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(mCreativeButton);

        // The card root is cast to ViewGroup, so both layouts must have a ViewGroup at their root.
        // Show and click are forwarded to BasicAd; a dismissal is only logged.
        nativeAd.registerViewForInteraction((ViewGroup) convertView, clickViews, creativeViews, mDislike, new PAGNativeAdInteractionListener() {
            @Override
            public void onAdShowed() {
                if (adData != null) {
                    Log.e(TAG, "ad title:" + adData.getTitle() + ",onAdShowed");
                }

                callbackOnAdShowed(SourceEnum.PANGLE.toString(), mPosId, null);
            }

            @Override
            public void onAdClicked() {
                if (adData != null) {
                    Log.e(TAG, "ad title:" + adData.getTitle() + ",onAdClicked");
                }
                callbackOnAdClicked(SourceEnum.PANGLE.toString(), mPosId);
            }

            @Override
            public void onAdDismissed() {
                // 广告关闭的回调
                if (adData != null) {
                    Log.e(TAG, "ad title:" + adData.getTitle() + ",onAdDismissed");
                }
            }
        });
        if (mDislike != null) {
            mDislike.setVisibility(View.VISIBLE);
        }

        // When adData is present, the title, description and button views must exist in the
        // layout, since they are used without null checks.
        if (adData != null) {
            // bind data to views
            mTextTitle.setText(adData.getTitle());
            mTextDescription.setText(adData.getDescription());
            // The icon is fetched by URL through Glide into the poster view; when there is no
            // icon, the view keeps whatever the layout gives it.
            PAGImageItem srcImage = adData.getIcon();
            if (srcImage != null) {
                mRequestManager.load(srcImage.getImageUrl())
                        .into(mImageViewPoster);
            }
            mCreativeButton.setText(adData.getButtonText());
        }
    }

    private void loadExpressAd(String posId) {
        LOG.i(TAG, "load native express AD: posId=" + posId);
        // Empties the container before the new request, so a failed load leaves nothing from the
        // previous ad on screen.
        removeAdViews();

        PAGNativeRequest request = new PAGNativeRequest();

        callbackToLoad(SourceEnum.PANGLE.toString(), mPosId);
        PAGNativeAd.loadAd(posId, request, new PAGNativeAdLoadListener() {
            @Override
            public void onError(int code, String message) {
                LOG.i(TAG, message);
                // Unlike the banner, the SDK message is passed as the failure reason rather than
                // the code.
                callbackOnLoadFail(SourceEnum.PANGLE.toString(), mPosId, message);
            }

            @Override
            public void onAdLoaded(PAGNativeAd nativeAd) {
                // A null ad is reported as a load failure with a fixed message, so the caller
                // still receives a result.
                if (nativeAd == null) {
                    LOG.i(TAG, "on FeedAdLoaded: ad is null!");
                    callbackOnLoadFail(SourceEnum.PANGLE.toString(), mPosId, "on FeedAdLoaded: ad is null!");
                    return;
                }
                // 走这个回调，表示已经请求广告成功.
                callbackOnLoadSuccess(SourceEnum.PANGLE.toString(), mPosId, mPosId);

                // Inflated without a parent, so the card's root layout params take effect only
                // when show adds it to the container.
                convertView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
                // Both layouts must contain ad_attribution; if it is missing, findViewById returns
                // null and this line throws.
                convertView.findViewById(R.id.ad_attribution).setVisibility(View.GONE);

                ImageView mDislike = (ImageView) convertView.findViewById(R.id.iv_listitem_dislike);
                TextView mTextTitle = (TextView) convertView.findViewById(R.id.tv_listitem_ad_title);
                TextView mTextDescription = (TextView) convertView.findViewById(R.id.tv_listitem_ad_desc);
                FrameLayout mMediaGroup = (FrameLayout) convertView.findViewById(R.id.iv_listitem_video);
                ImageView mImageViewPoster = (ImageView) convertView.findViewById(R.id.iv_listitem_icon);
                // Also kept in a field, so the creative button of the latest card stays reachable
                // after this callback.
                mCreativeButton = (TextView) convertView.findViewById(R.id.tt_creative_btn);
                RelativeLayout adLogoViewLayout = (RelativeLayout) convertView.findViewById(R.id.tt_ad_logo);
                // bind data
                if (nativeAd != null && nativeAd.getNativeAdData() != null) {
                    // 为广告View设置数据、注册交互回调

                    PAGNativeAdData adData = nativeAd.getNativeAdData();
                    // bind data to views
                    bindData(convertView, nativeAd, adData, adLogoViewLayout, mCreativeButton, mDislike, mTextTitle, mTextDescription, mImageViewPoster);

                    // A layout without a media frame simply skips the media view.
                    if (mMediaGroup != null) {
                        // 获取广告自带的媒体视图
                        View mediaView = adData.getMediaView();
                        // The media view is attached only if it has no parent, because a view can
                        // have only one parent and adding one that already has a parent throws.
                        if (mediaView != null && mediaView.getParent() == null) {
                            mMediaGroup.removeAllViews();
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);
                            layoutParams.gravity = Gravity.CENTER;
                            mMediaGroup.addView(mediaView, layoutParams);
                        }
                    }
                    // Shown only when the ad carries data; otherwise success has already been
                    // reported but no card appears.
                    show();
                }
            }
        });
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
     * Only empties the container; convertView is kept, so a later show call would add the same
     * card again.
     */
    @Override
    public void close() {
        removeAdViews();
    }

    @Override
    public void loadCache(int lazyLoadDelayTime) throws Exception {

    }

    @Override
    public void setNewUserProtect(boolean protect) {

    }

    @Override
    public void setSlotViewSize(int slotWidth, int slotHeight) {

    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    /**
     * lazyLoadDelayTime is only logged. For the invalid position ID the method returns without any
     * callback.
     */
    @Override
    public void load(int lazyLoadDelayTime) throws Exception {
        // 设置了未知的 POSID，直接返回
        if (INVALID_POSID.equals(mPosId))
            return;

        LOG.d(TAG, "load native express AD: mSlotWidth=" + lazyLoadDelayTime);

        UiUtils.runOnUiThread(mContext, new Implementable("load") {
            @Override
            public void implement() {

                // The bottom small-native type gets the compact layout; every other type uses the
                // list-item layout.
                if (layoutType == LayoutType.TYPE_BOTTOM_SMALL_NATIVE) {
                    layoutId = R.layout.pangle_bottom_feed_ad_view;
                } else {
                    layoutId = R.layout.new_api_listitem_pangle_feed_ad_view;
                }

                callbackSetSdkVersion(SourceEnum.PANGLE.toString(), PAGSdk.getSDKVersion());
                loadExpressAd(mPosId);
            }
        });
    }

    /**
     * Adds the card without first removing other children, so the container depends on the
     * clearing done earlier in loadExpressAd.
     */
    @Override
    public void show() {
        UiUtils.runOnUiThread(mContext, new Implementable("show") {
            @Override
            public void implement() {
                if (convertView != null) {
                    // Any failure while attaching, such as a null container or a card that already
                    // has a parent, is caught and logged rather than thrown to the caller.
                    try {
                        mContainer.setVisibility(View.VISIBLE);
                        mContainer.addView(convertView);
                    } catch (Throwable throwable) {
                        LOG.e(TAG, "show AD failed: " + throwable);
                    }
                } else {
                    LOG.i(TAG, "AD not prepared ...");
                }
            }
        });
    }

}
