/*
 * Loads one feed ad through the TTAdSdk ad manager, puts it into a caller-supplied container and
 * reports each stage through the BasicAd callbacks. load() refuses when new-user protection is on.
 * Otherwise loadFeedAd builds an AdSlot from the slot size and position id, fires callbackToLoad,
 * rebuilds the listeners and requests the feed. On a non-empty result the first ad is stored in
 * mTTFeedAd. showFeedAd then, on the container's message queue, either renders it as a template
 * (the view is added in onRenderSuccess) or builds a self-rendered view through FeedAdUtils and
 * adds that. The container, slot size and attribute must be set before load(), because the request
 * and the listeners read those fields.
 */
package com.obmevel.android.p1.ad.gmd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UIUtils;

import java.util.List;

/**
 * 针对聚合后的GroMore返回的广告内容
 */
public class GroNativeExpressAd extends BasicAd implements NativeExpressAd {
    public static final String TAG = "GroNativeExpressAd";

    /**
     * 是否是新用户的标识，true为新用户，false为老用户
     */
    private boolean mNewUserProtect = false;
    /**
     * 广告位宽高
     */
    private int mSlotWidth = 650, mSlotHeight = 450;

    /**
     * The most recently loaded ad, replaced on each successful load and destroyed by close,
     * onDestroy and onAdDismiss.
     */
    private TTFeedAd mTTFeedAd;
    private ViewGroup mContainer;
    /**
     * Passed to FeedAdUtils.setExtraDataBeforeAdShow before each show; it stays null unless
     * setGmaAdAttribute was called.
     */
    protected AdAttribute gmaAdAttribute;

    /**
     * These three listeners are rebuilt by initListeners on every loadFeedAd call, so each request
     * gets fresh instances.
     */
    private TTAdNative.FeedAdListener mFeedAdListener;
    private TTNativeAd.AdInteractionListener mAdInteractionListener;
    private MediationExpressRenderListener mExpressAdInteractionListener;//模板渲染广告交互回调

    public GroNativeExpressAd(Context context) {
        super(context, TAG);
    }

    public GroNativeExpressAd(Activity context) {
        super(context, TAG);
        // Use this constructor for ads that will be shown, since onFeedAdLoad and showFeedAd cast
        // mContext to Activity.
        this.mContext = context;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        // Read only when loadFeedAd builds the AdSlot, so a change after load() does not affect a
        // request already sent.
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public void setContainerView(ViewGroup viewGroup) {
        this.mContainer = viewGroup;
    }

    @Override
    public void loadCache(int num) throws Exception {

    }

    @Override
    public void setNewUserProtect(boolean isProtectNewUser) {
        this.mNewUserProtect = isProtectNewUser;
    }

    @Override
    public void load(int num) throws Exception {
        // num is ignored: one ad is always requested. With protection on, a load failure naming
        // the flag is reported at once and no request is made.
        if (mNewUserProtect) {
            callbackOnLoadFail(SourceEnum.GMA.toString(), mPosId, "mMewUserProtect=" + mNewUserProtect);
            return;
        }
        loadFeedAd();
    }

    @Override
    public void show() {

    }

    @Override
    public void close() {
        // close and onDestroy both destroy the current ad if there is one; neither touches the
        // container.
        if (this.mTTFeedAd != null) {
            this.mTTFeedAd.destroy();
        }
    }

    public void onDestroy() {
        if (this.mTTFeedAd != null) {
            this.mTTFeedAd.destroy();
        }
    }

    private void loadFeedAd() {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mPosId) //广告位id
                .setImageAcceptedSize(mSlotWidth, mSlotHeight)
                .setAdCount(1)
                .build();
        // The to-load callback fires before the request is sent, so listeners always see it ahead
        // of success or failure.
        callbackToLoad(SourceEnum.GMA.toString(), mPosId);
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        // Must run before loadFeedAd is called below, because mFeedAdListener is null until
        // initListeners first builds it.
        initListeners();
        mTTAdNative.loadFeedAd(adSlot, mFeedAdListener);
    }

    private void initListeners() {
        mFeedAdListener = new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                // The container is detached from its parent before the failure is reported, so no
                // empty slot stays on screen.
                UIUtils.removeFromParent(mContainer);
                callbackOnLoadFail(SourceEnum.GMA.toString(), mPosId, "topOn feed Ad load error: " + code + ", " + message);
            }

            @Override
            public void onFeedAdLoad(final List<TTFeedAd> ads) {
                // A null or empty result counts as a failure, reported with the reason
                // "load_info_empty".
                if (ads == null || ads.isEmpty()) {
                    UIUtils.removeFromParent(mContainer);
                    callbackOnLoadFail(SourceEnum.GMA.toString(), mPosId, "load_info_empty");
                    return;
                }
                // Only the first ad is used, which matches setAdCount(1) in the slot.
                TTFeedAd ad = ads.get(0);
                FeedAdUtils.setExtraDataBeforeAdShow((Activity) mContext, ad, gmaAdAttribute);
                mTTFeedAd = ad;
                showFeedAd();
            }
        };

        mExpressAdInteractionListener = new MediationExpressRenderListener() {
            @Override
            public void onRenderFail(View view, String s, int i) {
                // A template render failure is reported as a load failure, not as a show failure.
                callbackOnLoadFail(SourceEnum.GMA.toString(), mPosId, "render fail");
            }

            @Override
            public void onRenderSuccess(View view, float v, float v1, boolean b) {
                // On success the showed callback fires, then the rendered view replaces the
                // container contents; without a container nothing is reported.
                if (mContainer != null) {
                    callbackOnAdShowed(SourceEnum.GMA.toString(), mPosId, null);
                    mContainer.removeAllViews();
                    mContainer.addView(view);
                }
            }

            @Override
            public void onAdShow(View view, int i) {

            }

            @Override
            public void onAdClick(View view, int i) {
                callbackOnAdClicked(SourceEnum.GMA.toString(), mPosId);
            }

            @Override
            public void onAdDismiss(View view, int type) {
                // Dismissal detaches and empties the container, destroys the ad, and then always
                // reports closed.
                if (mContainer != null) {
                    UIUtils.removeFromParent(mContainer);
                    mContainer.removeAllViews();
                }
                if (mTTFeedAd != null) {
                    mTTFeedAd.destroy();
                }
                callbackOnClosed(SourceEnum.GMA.toString(), mPosId);
            }

        };

        mAdInteractionListener = new TTNativeAd.AdInteractionListener() {

            @Override
            public void onAdShow(final TTNativeAd ad) {
                // In the self-render path the SDK's show event triggers render() on that ad.
                if (ad != null) {
                    ad.render();
                }
            }

            @Override
            public void onAdCreativeClick(View view, final TTNativeAd ad) {
                // Clicks in the self-render path are reported only from creative clicks;
                // onAdClicked below reports nothing.
                LOG.d(TAG, "on nativeAd Creative Click: ");
                callbackOnAdClicked(SourceEnum.GMA.toString(), mPosId);
            }

            @Override
            public void onAdClicked(View view, final TTNativeAd ad) {

            }
        };
    }

    public void setGmaAdAttribute(AdAttribute gmaAdAttribute) {
        this.gmaAdAttribute = gmaAdAttribute;
    }

    /***
     * 显示广告
     */
    private void showFeedAd() {
        if (mTTFeedAd == null) {
            LOG.i(TAG, "请先加载广告或等待广告加载完毕后再调用show方法");
            return;
        }
        // Posting to the container runs the view work on its UI thread, which means mContainer
        // must be non-null here.
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                MediationNativeManager mediationManager = mTTFeedAd.getMediationManager();
                // With no mediation manager nothing is reported, neither success nor failure.
                if (mediationManager != null) {
                    // Load success is reported only now, once the ad is in hand, with the ad's
                    // source appended to an empty string.
                    callbackOnLoadSuccess(SourceEnum.GMA.toString(), mPosId, mTTFeedAd.getSource() + "");
                    // isExpress chooses the path: template ads render through the express
                    // listener, the rest are self-rendered.
                    if (mediationManager.isExpress()) {
                        //模板渲染
                        mTTFeedAd.setExpressRenderListener(mExpressAdInteractionListener);
                        mTTFeedAd.render();
                    } else {
                        //自渲染
                        View adView = FeedAdUtils.getFeedAdFromFeedInfo(mTTFeedAd, (Activity) mContext, null, mAdInteractionListener);
                        // If FeedAdUtils returns no view, load success has already been reported
                        // but no show callback follows.
                        if (adView != null) {
                            callbackOnAdShowed(SourceEnum.GMA.toString(), mPosId, null);
                            // The view is detached from any earlier parent first, because
                            // ViewGroup.addView throws for a child that still has a parent.
                            UIUtils.removeFromParent(adView);
                            mContainer.removeAllViews();
                            mContainer.addView(adView);
                        }
                    }
                }
            }
        });
    }
}
