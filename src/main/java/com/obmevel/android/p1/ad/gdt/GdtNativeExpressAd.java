/*
 * Loads a batch of ad SDK native express views and shows them one at a time inside a
 * caller-supplied container, cycling through the batch. load() creates the SDK loader once on the
 * UI thread. The listener's onADLoaded then destroys any previous views, installs the new list,
 * resets the index and calls show(). show() picks the next view round-robin and hands it to
 * showNativeExpressADView, which attaches, renders and resizes it. close() destroys the views and
 * empties and hides the container. setContainerView must come before showing, and it resets the
 * slot size, so setSlotViewSize should follow it when a custom size is wanted.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.cache.GdtNativeCache;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class GdtNativeExpressAd extends BasicAd implements NativeExpressAd {


    /**
     * Cleared only by onNoAD; while it is set, load() does nothing.
     */
    private NativeExpressAD mNativeExpressAD;
    private List<NativeExpressADView> mNativeExpressADViewList;

    private int mSlotWidth;
    private int mSlotHeight;
    /**
     * Position of the next view show() will use; reset to 0 by onADLoaded and close().
     */
    private int mCurrentIndex;
    private ViewGroup mContainer;

    private int count = 0;

    public GdtNativeExpressAd(Context context) {
        super(context, "GdtNativeExpressAd");
    }

    public GdtNativeExpressAd(Activity activity) {
        super(activity, "GdtNativeExpressAd");
        mContext = activity;
    }





    /**
     * Each view is destroyed separately with failures swallowed, so one bad view does not stop the
     * rest; the list is nulled even when it was empty.
     */
    private void destroyNativeExpressADViewList() {
        synchronized (this) {
            if(!ObjUtils.empty(mNativeExpressADViewList)) {
                for(NativeExpressADView nativeExpressADView: mNativeExpressADViewList) {
                    if(nativeExpressADView != null) {
                        try {
                            LOG.i(TAG, "destroy AD view: view="+nativeExpressADView);
                            nativeExpressADView.destroy();
                        } catch (Throwable e) { }
                    }
                }
            }
            mNativeExpressADViewList = null;
        }
    }

    /**
     * Uses the last slot size set, either (-1, 300) from setContainerView or the values from
     * setSlotViewSize.
     */
    private ADSize getDefaultADSize() {
        return new ADSize(mSlotWidth, mSlotHeight);
    }

    /**
     * Keeps the slot width but takes the height from the container's layout params, so the
     * container must already have layout params; that height is passed as is, even when it is a
     * MATCH_PARENT or WRAP_CONTENT constant.
     */
    private ADSize getNewADSize(ViewGroup container) {
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        return new ADSize(mSlotWidth, layoutParams.height);
    }

    private NativeExpressAD loadNativeExpressAd(String posId, int adCount) {
        LOG.i(TAG, "load native express AD: posId="+posId);
        // Load is reported with mPosId while the SDK loader uses posId; load() passes mPosId, so
        // they match here.
        callbackToLoad(SourceEnum.GDT.toString(), mPosId);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(mContext, getDefaultADSize(), posId, new MyNativeExpressADListener());
        nativeExpressAD.setVideoOption(new VideoOption.Builder() // 视频素材的设置
                .setAutoPlayMuted(true) // 视频自动播放时是否静音，true为静音，false为非静音
                .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS) // 视频自动播放策略
                .build());
        // Results arrive asynchronously in MyNativeExpressADListener.onADLoaded or onNoAD.
        nativeExpressAD.loadAD(adCount);
        return nativeExpressAD;
    }

    /**
     * Runs on the UI thread because it is called from close() and from SDK callbacks; INVISIBLE
     * hides the container but keeps its layout space.
     */
    private void removeAdViews() {
        UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
            @Override public void implement() {
                if(mContainer != null) {
                    if(mContainer.getChildCount() > 0) {
                        mContainer.removeAllViews();
                    }
                    mContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * The container holds at most one ad: earlier children are removed first. Inside a FrameLayout
     * the view is centered at wrap-content size. After render(), its size is reset to the
     * container's height.
     */
    private void showNativeExpressADView(final NativeExpressADView nativeExpressADView) {
        if(nativeExpressADView != null) {
            UiUtils.runOnUiThread(mContext, new Implementable("showNativeExpressADView") {
                @Override public void implement() {
                    if(mContainer != null) {
                        if(mContainer.getChildCount() > 0) {
                            mContainer.removeAllViews();
                        }
                        LOG.i(TAG, "render AD: view="+nativeExpressADView);
                        if(mContainer instanceof FrameLayout) {
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            nativeExpressADView.setLayoutParams(layoutParams);
                        }
                        mContainer.addView(nativeExpressADView);
                        mContainer.setVisibility(View.VISIBLE);
                        nativeExpressADView.render();
                        nativeExpressADView.setAdSize(getNewADSize(mContainer));
                    }
                }
            });
        }
    }

    /**
     * The outer check skips posting when a loader exists, and the task checks again because
     * several queued tasks could all have passed it.
     */
    @Override public void load(final int adCount) throws Exception {
        if(INVALID_POSID.equals(mPosId)) { return; }
        if(mNativeExpressAD == null) {
            UiUtils.runOnUiThread(mContext, new Implementable("loadNativeExpressAd") {
                @Override public void implement() {
                    if(mNativeExpressAD == null) {
                        callbackSetSdkVersion(SourceEnum.GDT.toString(), "4.310.1180");
                        mNativeExpressAD = loadNativeExpressAd(mPosId, adCount);
                    }
                }
            });
        }
    }


    @Override
    public void loadCache(int adCount) throws Exception {
        GdtNativeCache.getInstance(mContext).getAdList(mPosId, mSlotWidth, null);
    }

    /**
     * Round-robin over the batch: with 3 views and mCurrentIndex 2, view 2 is shown and the index
     * becomes 3; the next call takes 3 % 3 = 0. The modulo also keeps the index valid after a
     * smaller batch replaces a larger one.
     */
    @Override public void show() {
        UiUtils.runOnUiThread(mContext, new Implementable("showNativeExpressAd") {
            @Override public void implement() {
                if(!ObjUtils.empty(mNativeExpressADViewList)) {
                    try {
                        int index = mCurrentIndex % mNativeExpressADViewList.size();
                        showNativeExpressADView(mNativeExpressADViewList.get(index));
                        // Storing index + 1 instead of incrementing keeps the counter no larger
                        // than the list size.
                        mCurrentIndex = index + 1;
                    } catch(Throwable e) {
                        LOG.e(TAG,  "show AD view("+mCurrentIndex+") failed: "+e);
                    }
                } else {
                    LOG.i(TAG, "AD not prepared ...");
                }
            }
        });
    }

    /**
     * Views are destroyed before the container is cleared, and the index is reset so the next
     * batch starts at its first view; the loader itself is kept.
     */
    @Override public void close() {
        UiUtils.runOnUiThread(mContext, new Implementable("closeNativeExpressAd") {
            @Override public void implement() {
                destroyNativeExpressADViewList();
                removeAdViews();
                mCurrentIndex = 0;
            }
        });
    }

    /**
     * Every call resets the slot size to width -1 and height 300, overwriting any earlier
     * setSlotViewSize values.
     */
    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
        mSlotWidth = -1;
        mSlotHeight = 300;
    }

    @Override
    public void setNewUserProtect(boolean isNeedProtectNewUser) {
    }

    @Override
    public void setSlotViewSize(int slotWidth, int slotHeight) {
        mSlotWidth = slotWidth;
        mSlotHeight = slotHeight;
    }

    /**
     * Treats a message's what field as the ad count for load(); returning false lets the Handler's
     * own handleMessage run as well.
     */
    Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                load(msg.what);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    });

    public class MyNativeExpressADListener implements NativeExpressAD.NativeExpressADListener {

        @Override public void onNoAD(final AdError adError) {
            LOG.i(TAG, "on no AD: err="+ GSONUtils.toJsonSafe(adError));
            // Nulling the loader lets the next load() build a new one; no load-fail callback is
            // sent from here.
            mNativeExpressAD = null;
        }

        @Override public void onADLoaded(List<NativeExpressADView> nativeExpressADViewList) {
            // A null list counts as size 0, so failure is reported, the stored list becomes null
            // and show() only logs that no ad is prepared.
            int size = nativeExpressADViewList == null ? 0 : nativeExpressADViewList.size();
            LOG.i(TAG, "get AD loaded: views="+size);
            if(size > 0) {
                callbackOnLoadSuccess(SourceEnum.GDT.toString(), mPosId, "unknown");
            } else {
                callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "noAd");
            }

            // Old views are destroyed before the new list replaces them, and show() runs at once
            // so the first view appears as soon as the batch arrives, provided a container is set.
            destroyNativeExpressADViewList();
            mNativeExpressADViewList = nativeExpressADViewList;
            mCurrentIndex = 0;
            show();
        }

        @Override public void onRenderFail(NativeExpressADView nativeExpressADView) {
            LOG.e(TAG, "on render fail: view="+nativeExpressADView);
            callbackOnAdNoShow(SourceEnum.GDT.toString(), mPosId, "unknown");
        }

        @Override public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
            LOG.i(TAG, "on render success: view="+nativeExpressADView);
            callbackOnAdShowed(SourceEnum.GDT.toString(), mPosId, null);
        }

        @Override public void onADExposure(NativeExpressADView nativeExpressADView) {
            LOG.i(TAG, "on AD exposure: view="+nativeExpressADView);
        }

        @Override public void onADClicked(NativeExpressADView nativeExpressADView) {
            LOG.i(TAG, "on AD clicked: view="+nativeExpressADView);
            callbackOnAdClicked(SourceEnum.GDT.toString(), mPosId);
        }

        @Override public void onADClosed(NativeExpressADView nativeExpressADView) {
            LOG.i(TAG, "on AD closed: view="+nativeExpressADView);
            // Only the container is cleared; the list and index are kept, so a later show() moves
            // on to the next view.
            removeAdViews();
        }

        @Override public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            LOG.i(TAG, "on AD left application: view="+nativeExpressADView);
        }
    }

}
