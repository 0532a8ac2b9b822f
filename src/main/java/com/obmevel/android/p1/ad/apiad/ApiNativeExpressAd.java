/*
 * Drives one API-served native ad from request to display. A caller sets the layout type and
 * container, then calls load. load arms a timeout, registers for splash events, picks a layout
 * resource on the UI thread and sends the request through ApiLoadAd with an AdLoadListener. That
 * listener hands the first ad item to ShowAdTask, which either launches SplashActivity through
 * startSplashNative or fills convertView and calls show. show puts the view into the container and
 * measures how much of it is on screen; one second later it reports one impression per load with
 * the visible-to-expected area ratio.
 */
package com.obmevel.android.p1.ad.apiad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.obmevel.android.SplashActivity;
import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.ad.stub.SplashEventImp;
import com.obmevel.android.p1.ad.stub.SplashEventManager;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UIUtils;

import java.util.HashMap;

import com.bumptech.glide.request.target.Target;

public class ApiNativeExpressAd extends BasicAd implements NativeExpressAd, BannerAd, SplashEventImp {
    /**
     * Host view set by setContainerView. show, close and ShowAdTask's list path use it without a
     * null check, and ShowAdTask stores the landing URL in its tag.
     */
    ViewGroup mContainer;
    /**
     * The timeout runnable sets this and load() clears it. After a timeout, startSplashNative
     * does not open the splash screen until the next load.
     */
    public boolean apiTimeOutFlag = false;
    /**
     * Recreated on every load; ShowAdTask also uses it to fire the available, beacon and visible
     * tracking URLs.
     */
    ApiLoadAd apiLoadAd;
    /**
     * Inflated by ShowAdTask from layoutId. Its tag carries the item's source type, which is read
     * back when the impression is reported.
     */
    View convertView;
    /**
     * Chosen in load from layoutType. ShowAdTask compares it with the splash and gallery layouts
     * to pick a render path.
     */
    int layoutId;
    private int layoutType;
    /**
     * realWidth/realHeight hold the expected ad size (screen width by the dp_200 dimension).
     * visibleWidth/visibleHeight hold the on-screen rectangle. show's layout listener fills all
     * four.
     */
    int realHeight;
    int realWidth;
    int visibleHeight;
    int visibleWidth;
    /**
     * Last touch-down position in dp, written by TouchPositionListener and sent with the click
     * callback.
     */
    int xDp;
    int yDp;
    /**
     * Fires adTimeOut ms after load unless AdLoadListener removes it first. It reports a failure
     * and blocks a later splash launch, but it does not cancel the request in flight.
     */
    Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.i(TAG, "=== API_AD time out ===");
            LOG.i(TAG, "do timeout posId: " + mPosId +
                    ", time out value: " + adTimeOut + "ms");

            LOG.d(TAG, "Ad load timeout: " + mPosId);
            apiTimeOutFlag = true;
            
            callbackOnLoadFail(SourceEnum.API_AD.toString(), mPosId, "Ad load timeout");
        }
    };
    /**
     * Reset by load and set by show's delayed impression task. It limits show to at most one
     * impression callback per load.
     */
    boolean isImpEventDo = false;
    
    public ApiNativeExpressAd(Activity activity) {
        super(activity, "ApiNativeExpressAd");
        this.mContext = activity;
    }

    public ApiNativeExpressAd(Context context) {
        super(context, "API_ADNativeExpressAd");
    }

    /**
     * Requires convertView to be inflated from the gallery layout, whose view ids it looks up. The
     * cover loads asynchronously through Glide, and both listener outcomes return false, so Glide
     * still sets the image or runs its own error handling.
     */
    final void buildBannerNative(String newsTitle, String name, String value, String coverUrl) {
        ImageView bannerImgView = convertView.findViewById(R.id.ad_gallery_icon);
        TextView bannerImgTitle = convertView.findViewById(R.id.ad_gallery_text);
        TextView bannerImgBtnText = convertView.findViewById(R.id.ad_gallery_more);
        
        bannerImgTitle.setText(newsTitle);
        bannerImgBtnText.setText(value);
        // 使用 Glide 加载图片，添加 RequestListener 处理成功/失败
        LOG.i("Glide11", "开始加载Banner广告图片: " + coverUrl);
        Glide.with(mContext).load(coverUrl)
            .centerCrop()
            .listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    // Glide calls this generic form. It casts the resource to Drawable and
                    // forwards to the typed overload below, which only logs.
                    return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                }
                @Override
                public boolean onLoadFailed(GlideException glideException, Object o, Target target, boolean isFirstResource) {
                    LOG.e("Glide", "Banner img load err: url=" + o + ", error=" + (glideException != null ? glideException.getMessage() : "未知错误"));
                    if (glideException != null) {
                        glideException.printStackTrace();
                    }
                    return false;
                }
                
                public boolean onResourceReady(Drawable drawable, Object o, Target target, DataSource dataSource, boolean isFirstResource) {
                    LOG.d("Glide", "Banner img load success: url=" + o + ", dataSource=" + dataSource);
                    return false;
                }
            })
            .into(bannerImgView);
    }

    /**
     * Fills the splash-style layout with name, author, title and button text and loads the cover
     * through Glide. It also wires the close button to close the ad and then hide the container.
     */
    private void buildSplashNative(String newsTitle, String name, String value, String authorName, String coverUrl) {
        ImageView bannerImgView = this.convertView.findViewById(R.id.ad_gallery_icon);
        TextView bannerTitle = this.convertView.findViewById(R.id.ad_title_text);
        TextView bannerImgBtnText = this.convertView.findViewById(R.id.ad_gallery_more);
        TextView bannerName = this.convertView.findViewById(R.id.ad_name_text);
        TextView bannerAuthorName = this.convertView.findViewById(R.id.ad_author_name_text);
        
        bannerName.setText(name);
        bannerAuthorName.setText(authorName);
        bannerTitle.setText(newsTitle);
        bannerImgBtnText.setText(value);
        // 使用 Glide 加载图片，添加 RequestListener 处理成功/失败
        LOG.i("Glide11", "load Splash img: " + coverUrl);
        Glide.with(this.mContext).load(coverUrl)
            .centerCrop()
            .listener(new RequestListener() {
                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    return onResourceReady((Drawable) resource, model, target, dataSource, isFirstResource);
                }
                @Override
                public boolean onLoadFailed(GlideException glideException, Object o, Target target, boolean isFirstResource) {
                    LOG.e("Glide", "Splash img load err: url=" + o + ", error=" + (glideException != null ? glideException.getMessage() : "未知错误"));
                    if (glideException != null) {
                        glideException.printStackTrace();
                    }
                    return false;
                }
                
                public boolean onResourceReady(Drawable drawable, Object o, Target target, DataSource dataSource, boolean isFirstResource) {
                    LOG.d("Glide", "Splash img load success: url=" + o + ", dataSource=" + dataSource);
                    return false;
                }
            })
            .into(bannerImgView);
        this.convertView.findViewById(R.id.ad_gallery_close)
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // close runs before the container is hidden because close only reports
                        // while the container is VISIBLE.
                        ApiNativeExpressAd.this.close();
                        ApiNativeExpressAd.this.mContainer.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Clears old views, reports the load start, then sends the request. The AdLoadListener carries
     * this posId to every later callback for this request.
     */
    private void loadExpressAd(String posId) {
        LOG.i(TAG, "load native express AD: posId=" + posId);
        removeAdViews();
        callbackToLoad(SourceEnum.API_AD.toString(), posId);
        this.apiLoadAd.loadAd(new AdLoadListener(this, posId));
    }

    private void removeAdViews() {
        // Posted to the UI thread because views may only be changed there; a null container is
        // skipped.
        UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    /**
     * Opens SplashActivity with the ad fields as extras unless this load already timed out.
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext may be a non-Activity context.
     */
    final void startSplashNative(String newsTitle, String name, String value, String authorName, String coverUrl, String h5Url, String posId) {
        if (!apiTimeOutFlag) {
            Intent intent = new Intent(this.mContext, SplashActivity.class);
            intent.putExtra("title", newsTitle);
            intent.putExtra("name", name);
            intent.putExtra("btnText", value);
            intent.putExtra("authorText", authorName);
            intent.putExtra("iconUrl", coverUrl);
            intent.putExtra("H5Url", h5Url);
            intent.putExtra("posId", posId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(intent);
        }
    }

    /**
     * Reports the close only while the container is VISIBLE. close removes the container's views
     * but does not change its visibility.
     */
    public void close() {
        if (mContainer != null && mContainer.getVisibility() == View.VISIBLE) {
            removeAdViews();
            this.callbackOnClosed(SourceEnum.API_AD.toString(), this.mPosId);
        }
    }

    /**
     * Returns at once for INVALID_POSID. Otherwise the timeout is armed before any other work, so
     * it also covers layout selection on the UI thread. slotWidth is only logged.
     */
    public void load(int slotWidth) throws Exception {
        if (INVALID_POSID.equals(this.mPosId)) {
            return;
        }
        // Cleared so a timeout from an earlier load does not block this load's splash.
        this.apiTimeOutFlag = false;
        this.mTimeoutHandler.postDelayed(this.mTimeoutRunnable,
                this.adTimeOut);

        // Registers this ad with SplashEventManager, which reaches it through the SplashEventImp
        // methods onSplashCLick and onSplashCLose.
        SplashEventManager.getInstance().addSplashEvent(this);
        this.isImpEventDo = false;
        this.apiLoadAd = new ApiLoadAd();
        LOG.d(this.TAG, "load native express AD: mSlotWidth=" + slotWidth);
        UiUtils.runOnUiThread(this.mContext, new Implementable("load") {
            @Override
            public void implement() {
                // For example, TYPE_INIT_LIST selects api_ad_splash, which makes ShowAdTask launch
                // SplashActivity instead of rendering into the container. Any type not listed
                // falls back to the list-feed layout.
                if(ApiNativeExpressAd.this.layoutType == LayoutType.TYPE_BOTTOM_SMALL_NATIVE) {
                    ApiNativeExpressAd.this.layoutId = R.layout.pangle_bottom_feed_ad_view;
                } else if(ApiNativeExpressAd.this.layoutType == LayoutType.TYPE_INIT_LIST) {
                    ApiNativeExpressAd.this.layoutId = R.layout.api_ad_splash;
                } else if(ApiNativeExpressAd.this.layoutType == LayoutType.TYPE_PIC_GALLERY) {
                    ApiNativeExpressAd.this.layoutId = R.layout.api_ad_gallery_item;
                } else if(ApiNativeExpressAd.this.layoutType == LayoutType.TYPE_BANNER_LIVETV) {
                    ApiNativeExpressAd.this.layoutId = R.layout.livetv_api_banner_ad_view;
                } else if(ApiNativeExpressAd.this.layoutType == LayoutType.TYPE_NATIVE_LIVETV) {
                    ApiNativeExpressAd.this.layoutId = R.layout.livetv_api_native_ad_view;
                } else {
                    ApiNativeExpressAd.this.layoutId = R.layout.new_api_listitem_pangle_feed_ad_view;
                }
                
                // The version is reported on every load, before the request is sent.
                ApiNativeExpressAd.this.callbackSetSdkVersion(SourceEnum.API_AD.toString(), "1.0");
                //load ad
                ApiNativeExpressAd.this.loadExpressAd(ApiNativeExpressAd.this.mPosId);
            }
        });
    }

    public void loadCache(int slotWidth) throws Exception {
    }

    /**
     * Splash click and close events are forwarded to the base-class callbacks with the caller's
     * source type and posId.
     */
    public void onSplashCLick(String sourceType, String posId, HashMap<String, String> onClickParams) {
        callbackOnAdClicked(sourceType, posId, onClickParams);
    }

    public void onSplashCLose(String sourceType, String posId) {
        callbackOnClosed(sourceType, posId);
    }

    /**
     * Replacing a container clears the old one's views first; this must be called before the ad is
     * shown.
     */
    public void setContainerView(ViewGroup viewGroup) {
        if (mContainer != null) {
            removeAdViews();
        }
        this.mContainer = viewGroup;
    }

    public void setNewUserProtect(boolean flag) {
    }

    public void setSlotViewSize(int width, int height) {
    }

    public void refresh() {
    }

    /**
     * Must be called before load, which reads it when picking layoutId.
     */
    public void setLayoutType(int type) {
        this.layoutType = type;
    }

    /**
     * Does nothing until ShowAdTask has inflated convertView. Any error while attaching the view
     * is logged and swallowed, so no failure callback follows.
     */
    public void show() {

        if (this.convertView != null) {
            try {
                mContainer.setVisibility(View.VISIBLE);
                mContainer.removeAllViews();
                mContainer.addView(this.convertView);

                // The listener removes itself after the first layout pass, so the visible size is
                // measured once per show. Values from an earlier show remain until that pass runs.
                this.convertView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        convertView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Rect rect = new Rect();
                        convertView.getGlobalVisibleRect(rect);
                        visibleWidth = rect.width();
                        visibleHeight = rect.height();
                        
                        realWidth = UIUtils.getRealWidth(mContext);
                        // The expected height is the dp_200 dimension in pixels, not the view's
                        // own height, so rate compares against a fixed slot of that height.
                        realHeight = mContext.getResources().getDimensionPixelSize(R.dimen.dp_200);
                        LOG.d("VisibleSize", "Visible Width: " + visibleWidth
                                + ", Visible Height: " + visibleHeight + ",width=" + realWidth);
                    }
                });
                LOG.d("show", "hash: " + this.hashCode() + ",mContainer hash:" + mContainer.hashCode());
                // Waits one second before reporting so the layout pass has usually measured the
                // visible size.
                this.mContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<String, String> exposeParams = new HashMap<String, String>();
                        // The guard stops repeated show calls within one load from reporting more
                        // than one impression.
                        if (!ApiNativeExpressAd.this.isImpEventDo) {
                            String sourceType = (String) ApiNativeExpressAd.this.convertView.getTag();
                            ApiNativeExpressAd.this.isImpEventDo = true;
                            //check view is covered
                            String visible = ApiNativeExpressAd.this.visibleWidth + "*" + ApiNativeExpressAd.this.visibleHeight;
                            String realSize = ApiNativeExpressAd.this.realWidth + "*" + ApiNativeExpressAd.this.realHeight;
                            // Example: visible 1080*300 against real 1080*600 gives rate 0.5. A
                            // zero real area gives Infinity or NaN under float division.
                            float rate = ((float) (ApiNativeExpressAd.this.visibleWidth * ApiNativeExpressAd.this.visibleHeight)) / ((float) (ApiNativeExpressAd.this.realWidth * ApiNativeExpressAd.this.realHeight));
                            exposeParams.put("visible", visible);
                            exposeParams.put("realSize", realSize);
                            exposeParams.put("rate", rate + "");
                            
                            ApiNativeExpressAd.this.callbackOnAdShowed(sourceType, ApiNativeExpressAd.this.mPosId, exposeParams);
                        }
                    }
                }, 1000);
            } catch (Throwable e) {
                LOG.e(TAG, "show AD failed: " + e);
            }
        } else {
            LOG.i(TAG, "AD not prepared ...");
        }
    }
}
