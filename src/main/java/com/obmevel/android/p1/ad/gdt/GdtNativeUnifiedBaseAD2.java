/*
 * Renders a native ad into a container supplied by the caller and reports load and show results
 * through the BasicAd callbacks. load and loadCache take an ad from a cache shared per position.
 * That cache also calls back onADLoaded or onNoAD, and onADLoaded posts the ad to a main-thread
 * handler. The handler inflates the view, fills the text and images, binds the click views and
 * reports the show. Subclasses supply the layout through getAdView and adjust it in setAdLayout
 * after the common fields are filled. setContainerView must be called before any ad is shown,
 * because the ad view is attached to that container.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.widget.DiffuseView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class GdtNativeUnifiedBaseAD2 extends BasicAd implements NativeExpressAd, GdtNativeUnifiedADCache.UnifiedADCacheListener {

    /**
     * When true, load and loadCache report a load failure and return before touching the cache.
     */
    private boolean mNewUserProtect = false;

    protected FrameLayout adBtnLayout;
    protected DiffuseView diffuseView;
    protected RelativeLayout mCustomContainer;
    private NativeAdContainer mContainer;
    protected ImageView mImagePoster;
    private ImageView mImageLogo;
    private TextView mTextTitle;
    protected TextView mTextDesc;
    protected TextView mTextDesc2;
    private TextView mTextAdSource;
    private MediaView mMediaView;
    /**
     * The ad currently held. load and loadCache destroy it before replacing it, and close destroys
     * it.
     */
    private NativeUnifiedADData mAdData;

    /**
     * Created on the first load or loadCache with this object registered as its listener, so cache
     * results arrive in onADLoaded and onNoAD.
     */
    protected GdtNativeUnifiedADCache unifiedADCache;
    /**
     * Set by setContainerView. initAdView empties it and adds the ad view, so it must be set
     * before an ad is rendered.
     */
    private ViewGroup mRoot;
    private static final int MSG_INIT_AD = 0;
    private static final int MSG_VIDEO_START = 1;
    private static final int MSG_IMAGE_START = 2;
    /**
     * Bound to the main looper so that view changes triggered from SDK and cache callbacks run on
     * the UI thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_AD:
                    // obj carries the ad posted by onADLoaded.
                    NativeUnifiedADData ad = (NativeUnifiedADData) msg.obj;
                    LOG.d(TAG, String.format(Locale.getDefault(), "(pic_width,pic_height) = (%d , %d)",
                            ad.getPictureWidth(), ad.getPictureHeight()));
                    // Exceptions while building the view are printed and swallowed, so the handler
                    // keeps running and the eCPM line below is still logged.
                    try {
                        initAd(ad);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    LOG.d(TAG, "eCPMLevel = " + ad.getECPMLevel() +
                            " , videoDuration = " + ad.getVideoDuration());

                    break;
                case MSG_VIDEO_START:
                    LOG.d(TAG, "MSG_VIDEO_START");
                    // Video has started, so the poster is hidden behind the media view;
                    // MSG_IMAGE_START does the reverse.
                    mImagePoster.setVisibility(View.GONE);
                    mMediaView.setVisibility(View.VISIBLE);
                    break;
                case MSG_IMAGE_START:
                    LOG.d(TAG, "MSG_IMAGE_START");
                    mImagePoster.setVisibility(View.VISIBLE);
                    mMediaView.setVisibility(View.GONE);
                    break;
            }
            return false;
        }
    });

    public GdtNativeUnifiedBaseAD2(Context context) {
        super(context, "GdtNativeUnifiedAD2");
    }

    public GdtNativeUnifiedBaseAD2(Activity act) {
        super(act, "GdtNativeUnifiedAD2");
    }


    /**
     * Attaches the media view using getVideoOption and turns playback events into handler
     * messages. Start switches to the video view, while completion or an error falls back to the
     * poster image; all other events are ignored.
     */
    private void bindMediaView(NativeUnifiedADData ad) {
        VideoOption videoOption = getVideoOption();
        ad.bindMediaView(mMediaView, videoOption, new NativeADMediaListener() {
            @Override
            public void onVideoInit() {
            }

            @Override
            public void onVideoLoading() {
            }

            @Override
            public void onVideoReady(long duration) {
            }

            @Override
            public void onVideoStart() {
                mHandler.sendEmptyMessage(MSG_VIDEO_START);
            }

            @Override
            public void onVideoPause() {
            }

            @Override
            public void onVideoResume() {
            }

            @Override
            public void onVideoCompleted() {
                mHandler.sendEmptyMessage(MSG_IMAGE_START);
            }

            @Override
            public void onVideoError(AdError error) {
                mHandler.sendEmptyMessage(MSG_IMAGE_START);
            }

            @Override
            public void onVideoStop() {
            }

            @Override
            public void onVideoClicked() {
            }
        });
    }

    /**
     * 获取视频的可选配置
     *
     * @return 用于设置视频的可选参数
     */
    public static VideoOption getVideoOption() {
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1);
        // 自动播放时静音
        builder.setAutoPlayMuted(true);
        // 打开封面图加载
        builder.setNeedCoverImage(true);
        // 打开进度条显示
        builder.setNeedProgressBar(true);
        // 禁用详情页
        builder.setEnableDetailPage(false);
        // 禁用用户播放控制
        builder.setEnableUserControl(false);

        return builder.build();
    }


    private void initAd(NativeUnifiedADData ad) throws Exception {
        showAd(ad);
    }

    /**
     * Looks up the widgets in the subclass's view and clears any old content. It then replaces
     * everything in mRoot with this view, so only one ad view is attached at a time.
     */
    private void initAdView() {
        View adView = getAdView();
        mMediaView = adView.findViewById(R.id.gdt_media_view);
        mImagePoster = adView.findViewById(R.id.img_poster);
        mContainer = adView.findViewById(R.id.native_ad_container);
        mCustomContainer = adView.findViewById(R.id.custom_container);

        mImageLogo = adView.findViewById(R.id.iv_listitem_icon);
        mTextTitle = adView.findViewById(R.id.tv_listitem_ad_title);//广告标题
        mTextDesc = adView.findViewById(R.id.tv_listitem_ad_desc);//广告描述
        mTextAdSource = adView.findViewById(R.id.tv_listitem_ad_source);//广告来源
        mTextDesc2 = adView.findViewById(R.id.tv_listitem_ad_desc2);//广告描述
        adBtnLayout = adView.findViewById(R.id.ad_btn_layout);
        diffuseView = adView.findViewById(R.id.diffuse_view);

        resetAdViews();
        mRoot.removeAllViews();
        mRoot.addView(adView);

    }


    /**
     * Posting to the container defers the change until its layout params exist. In landscape the
     * height becomes the shorter screen side, for example 1080 on a 1920x1080 display. In portrait
     * it wraps its content, and any other orientation leaves the params unchanged.
     */
    private void layoutWithOrientation() {
        final int screenSize = Math.min(Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels);
        mCustomContainer.post(new Runnable() {
            @Override
            public void run() {
                Configuration mConfiguration = mContext.getResources().getConfiguration(); //获取设置的配置信息
                int ori = mConfiguration.orientation; //获取屏幕方向

                ViewGroup.LayoutParams layoutParams = mCustomContainer.getLayoutParams();
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.height = screenSize;
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                mCustomContainer.setLayoutParams(layoutParams);
            }
        });

    }

    /**
     * Pattern types 1 and 2 load the icon and the poster through Glide with rounded corners. Type
     * 4 clears the poster and loads only the icon, and any other type sets no content. setAdLayout
     * runs in every case so the subclass can size its views.
     */
    private void renderAdUi(NativeUnifiedADData ad) {
        switch (ad.getAdPatternType()) {
            case 1:
            case 2:
                mImagePoster.setVisibility(View.VISIBLE);
                LOG.d(TAG, "mImagePoster=" + ad.getImgUrl() + ",ad=" + ad.getPictureWidth() + "," + ad.getPictureHeight());
                Glide.with(mContext)
                        .load(ad.getIconUrl())
                        .transform(new RoundedCorners(10))
                        .into(mImageLogo);
                Glide.with(mContext)
                        .load(ad.getImgUrl())
                        .transform(new RoundedCorners(18))
                        .into(mImagePoster);
                mTextTitle.setText(ad.getTitle());
                mTextDesc.setText(ad.getDesc());
                // The second description view is optional in the layout, so it is filled only when
                // it exists.
                if (null != mTextDesc2) {
                    mTextDesc2.setText(ad.getDesc());
                }
                mTextAdSource.setText(ad.getTitle());
                break;
            case 4:
                mImagePoster.setImageBitmap(null);
                Glide.with(mContext).load(ad.getIconUrl()).into(mImageLogo);
                mTextTitle.setText(ad.getTitle());
                mTextDesc.setText(ad.getDesc());
                if (null != mTextDesc2) {
                    mTextDesc2.setText(ad.getDesc());
                }
                mTextAdSource.setText(ad.getTitle());
                break;
        }
        setAdLayout(ad);
    }

    public abstract void setAdLayout(NativeUnifiedADData ad);

    /**
     * Each view is null-checked because this runs from load, loadCache and close, possibly before
     * initAdView has looked the views up.
     */
    private void resetAdViews() {
        if (null != mImagePoster) mImagePoster.setImageBitmap(null);
        if (null != mImageLogo) mImageLogo.setImageBitmap(null);
        if (null != mTextTitle) mTextTitle.setText("");
        if (null != mTextDesc) mTextDesc.setText("");
        if (null != mTextDesc2) mTextDesc2.setText("");
    }

    /**
     * Order matters: views must be found and filled before they are bound to the ad, and the show
     * callback fires only after binding.
     */
    private void showAd(NativeUnifiedADData ad) throws Exception {
        initAdView();
        renderAdUi(ad);
        List<View> clickViewList = new ArrayList<View>();
        List<View> exposureViewList = new ArrayList<View>();
        clickViewList.add(mContainer.findViewById(R.id.icon_source_layout));
        clickViewList.add(mContainer.findViewById(R.id.ad_title_creative_btn_layout));
        clickViewList.add(mCustomContainer);
        List<View> clickableViews = new ArrayList<View>();
        // For types 1 and 4 the poster becomes a click view and is registered as an image view.
        // Type 2 leaves clickableViews empty, so it takes the branch that switches to the video
        // view and binds the media view.
        if (ad.getAdPatternType() == 1 || ad.getAdPatternType() == 4) {
            clickViewList.add(mImagePoster);
            clickableViews.add(mImagePoster);
        }
        // Registers the container and its click views with the SDK; the exposure list is passed
        // empty.
        ad.bindAdToView(mContext, mContainer, null, clickViewList, exposureViewList);
        if (!clickableViews.isEmpty()) {
            ad.bindImageViews(clickableViews, 0);
        }  else {

            if (ad.getAdPatternType() == 2) {
                mHandler.sendEmptyMessage(MSG_VIDEO_START);
                bindMediaView(ad);
            } else

                if (ad.getAdPatternType() == 1 || ad.getAdPatternType() == 4) {
                    clickViewList.add(mImagePoster);
                }
        }
        callbackOnAdShowed(SourceEnum.GDT.toString(), mPosId, null);
        // The event listener only logs clicks, errors, exposure and status changes; none of them
        // reach the BasicAd callbacks.
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADClicked() {
                LOG.d(TAG, "eCPMLevel = " + ad.getECPMLevel() + " , status = " + ad
                        .getAppStatus() + " onADClicked: " + (null != ad.getTitle() ?
                        ad.getTitle() :
                        ""));
            }

            @Override
            public void onADError(AdError error) {
                LOG.d(TAG, "onADError error code :" + error.getErrorCode() + "  error msg: "
                        + error.getErrorMsg());
            }

            @Override
            public void onADExposed() {
                LOG.d(TAG, "onADExposed: " + ad.getAppStatus());
            }

            @Override
            public void onADStatusChanged() {
                LOG.d(TAG, "onADStatusChanged: " + ad.getAppStatus());
            }
        });
        List<View> ctaViewList = new ArrayList<>();
        ad.bindCTAViews(ctaViewList);
        TextUtils.isEmpty(ad.getCTAText());


    }

    /**
     * Pulses the view between 88% and full size around its centre, 500 ms each way in reverse
     * mode. It repeats until clearAnimation is called, as close does for adBtnLayout.
     */
    public void buttonAnimation(View v) {

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.88f, 1f, 0.88f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF,
                0.5f);
        scaleAnimation.setDuration(500);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setFillAfter(true);
        v.startAnimation(scaleAnimation);
    }


    /**
     * Clears the views, destroys the held ad and stops the button pulse and the diffuse effect,
     * each only if present.
     */
    @Override
    public void close() {
        resetAdViews();
        if (mAdData != null) {
            mAdData.destroy();
        }
        if (adBtnLayout != null) {
            adBtnLayout.clearAnimation();
        }
        if (diffuseView != null) {
            diffuseView.stop();
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void setSlotViewSize(int width, int height) {

    }

    public abstract View getAdView();

    /**
     * Returns a whole number from 1 to 50. Math.random() lies in [0,1), so 1 plus 50 times it lies
     * in [1,51), and the cast truncates to 1 through 50.
     */
    public int getRandom() {
        return (int) (1 + Math.random() * (50 - 1 + 1));
    }

    /**
     * Shows a cached ad at once when one is available, then calls loadAd(false) on the cache and
     * reports success. Otherwise it calls loadAd(true), and the result arrives in onADLoaded or
     * onNoAD. callbackToLoad is reported on both paths.
     */
    @Override
    public void load(int mNativeLocation) throws Exception {
        if (mNewUserProtect) {
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "mMewUserProtect=" +
                    mNewUserProtect);
            return;
        }
        if (INVALID_POSID.equals(mPosId)) return;
        if (unifiedADCache == null) {
            // Falls back to the activity when the plain context is null.
            unifiedADCache = GdtNativeUnifiedADCache.getInstance((null == mContext ? mActivity : mContext), mPosId);
            unifiedADCache.setUnifiedADCacheListener(this);
        }
        if (mAdData != null) {
            resetAdViews();
            mAdData.destroy();
            mAdData = null;
        }
        if (unifiedADCache != null) {
            mAdData = unifiedADCache.getAdData();
            if (mAdData != null) {//读取缓存
                resetAdViews();
                showAd(mAdData);
                unifiedADCache.loadAd(false);
                callbackOnLoadSuccess(SourceEnum.GDT.toString(), mPosId, String.valueOf(mAdData.getAdPatternType()));
            } else {
                unifiedADCache.loadAd(true);
            }
            callbackToLoad(SourceEnum.GDT.toString(), mPosId);
        } else {
            LOG.d(TAG, "unifiedADCache == null");
        }
    }

    /**
     * Same guards and cache setup as load, but nothing is shown. It only moves a cached ad into
     * mAdData, and it calls loadAd(false) only when the cache had none.
     */
    @Override
    public void loadCache(int mNativeLocation) throws Exception {
        if (mNewUserProtect) {
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "mMewUserProtect=" +
                    mNewUserProtect);
            return;
        }
        if (INVALID_POSID.equals(mPosId)) return;
        if (unifiedADCache == null) {
            unifiedADCache = GdtNativeUnifiedADCache.getInstance((null == mContext ? mActivity : mContext), mPosId);
            unifiedADCache.setUnifiedADCacheListener(this);
        }
        if (mAdData != null) {
            resetAdViews();
            mAdData.destroy();
            mAdData = null;
        }
        if (unifiedADCache != null) {
            mAdData = unifiedADCache.getAdData();
            if (mAdData == null) {
                unifiedADCache.loadAd(false);
            }
            callbackToLoad(SourceEnum.GDT.toString(), mPosId);
        } else {
            LOG.d(TAG, "unifiedADCache == null");
        }
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mRoot = container;
    }

    @Override
    public void setNewUserProtect(boolean bln) {
        mNewUserProtect = bln;
    }

    /**
     * Keeps the ad and reports success, then posts it to the handler so rendering happens on the
     * main thread. The cache is asked to load again whether or not an ad arrived.
     */
    @Override
    public void onADLoaded(NativeUnifiedADData ad) {
        LOG.d(TAG, "onADLoaded");
        if (ad != null) {
            callbackOnLoadSuccess(SourceEnum.GDT.toString(), mPosId, String.valueOf(ad.getAdPatternType()));
            mAdData = ad;
            Message msg = Message.obtain();
            msg.what = MSG_INIT_AD;
            msg.obj = ad;
            mHandler.sendMessage(msg);
        } else {
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "mAdData = null");
        }
        if (unifiedADCache != null) {
            unifiedADCache.loadAd(false);
        }
    }

    /**
     * Reports the failure as "code:message".
     */
    @Override
    public void onNoAD(AdError error) {
        LOG.d(TAG, "onNoAd error code: " + error.getErrorCode() + ", error msg: "
                + error.getErrorMsg());
        callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId,
                error.getErrorCode() + ":" + error.getErrorMsg());
    }

}
