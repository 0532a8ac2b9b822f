/*
 * Renders one GDT native unified ad into views supplied by the host and reports load results
 * through the BasicAd callbacks. setContainerView must run first so that the views are captured.
 * load then either shows an ad already held by the shared GdtNativeUnifiedADCache and prefetches
 * the next one, or asks the cache for a fresh ad, which arrives in onADLoaded and is rendered on
 * the main looper through mHandler. showAd fills the views, binds clicks, video and the CTA, and
 * keeps the download button label in step with the app status. mAdData holds the ad currently
 * shown and is destroyed before it is replaced.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.obmevel.android.api.INativeUnifiedAD;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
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
import java.util.Map;

/**
 * 广点通信息流广告
 */
public class GdtNativeUnifiedAD extends BasicAd implements INativeUnifiedAD, GdtNativeUnifiedADCache.UnifiedADCacheListener {
    /**
     * Message codes for mHandler: MSG_INIT_AD renders an ad passed in msg.obj, and the other two
     * switch which of the poster or the media view is visible.
     */
    private static final int MSG_INIT_AD = 0;
    private static final int MSG_VIDEO_START = 1;
    private static final int MSG_IMAGE_START = 2;

    private TextView mTextTitle;
    private TextView mTextDesc;
    private Button mCTAButton;
    private Button mDownloadButton;

    private ImageView mImageLogo;
    private ImageView mImagePoster;
    private NativeUnifiedADData mAdData;
    private MediaView mMediaView;

    private NativeAdContainer mContainer;   // 广告根布局
    /**
     * When true, load and loadCache report a failure at once and request nothing.
     */
    private boolean mNewUserProtect = false;
    /**
     * Process-wide cache obtained lazily on the first load or loadCache, with this object
     * registered as its listener.
     */
    private GdtNativeUnifiedADCache unifiedADCache;

    // 视频播放设置
    public static VideoOption getVideoOption() {
        // A new option is built on each call, and showAd passes it when it binds the media view
        // for pattern 2 ads.
        VideoOption.Builder builder = new VideoOption.Builder();
        builder.setAutoPlayPolicy(1)
                .setAutoPlayMuted(true) // 自动播放时静音
                .setNeedCoverImage(true) // 播放前显示视频封面图
                .setNeedProgressBar(true) // 自带进度条
                .setEnableDetailPage(false) // 不启用详情页
                .setEnableUserControl(false); // 不启用用户控制
        return builder.build();
    }

    public GdtNativeUnifiedAD(Activity activity) {
        super(activity, "GdtNativeUnifiedAD");
    }

    public GdtNativeUnifiedAD(Context context) {
        super(context, "GdtNativeUnifiedAD");

    }

    /**
     * Kept as a separate step so that MSG_INIT_AD handling can catch anything showAd throws.
     */
    private void initAd(NativeUnifiedADData ad) throws Exception {
        showAd(ad);
    }

    private void renderAdUi(NativeUnifiedADData ad) {
        // Patterns 1 and 2 get a sized poster, icon, title and description, and pattern 4 gets
        // only the icon and text with the poster cleared. Any other pattern leaves the views as
        // they were.
        int adPatternType = ad.getAdPatternType();
        if ((adPatternType == 1) || (adPatternType == 2)) {
            mImagePoster.setVisibility(View.VISIBLE); // 大图或视频广告
            ViewGroup.LayoutParams params = mImagePoster.getLayoutParams();
            float screenWidth = UiUtils.getScreenWidthDp(mActivity == null ? mContext : mActivity);
            // The poster fills the screen width less a 20dp margin, and its height keeps the
            // picture's aspect ratio. For example, a width of 320 with a 1280x720 picture gives
            // 320 / 1280 * 720 = 180.
            params.width = (int) (screenWidth - UiUtils.dp2px(mActivity == null ? mContext : mActivity, 20.0));
            params.height = (int) ((float) params.width / (float) ad.getPictureWidth() * (float) ad.getPictureHeight());
            LOG.d(TAG, "mImagePoster=" + ad.getImgUrl() + ",ad=" + ad.getPictureWidth() + "," + ad.getPictureHeight());

            // Images load asynchronously with only the file cache, so each render reads from disk
            // or the network rather than from memory.
            new BitmapAjaxCallback() {
            }
                    .url(ad.getIconUrl())
                    .memCache(false)// 不使用内存缓存
                    .fileCache(true)// 使用文件缓存
                    .imageView(mImageLogo)
                    .async(mContext == null ? mActivity : mContext);

            new BitmapAjaxCallback() {
            }
                    .url(ad.getImgUrl())
                    .memCache(false)// 不使用内存缓存
                    .fileCache(true)// 使用文件缓存
                    .imageView(mImagePoster)
                    .async(mContext == null ? mActivity : mContext);
            mTextTitle.setText(ad.getTitle());
            mTextDesc.setText(ad.getDesc());

        } else if (adPatternType == 4) {
            mImagePoster.setImageBitmap(null);
            new BitmapAjaxCallback()
                    .url(ad.getIconUrl())
                    .targetWidth(0)
                    .fallback(0)
                    .memCache(false)// 不使用内存缓存
                    .fileCache(true)// 使用文件缓存
                    .imageView(mImageLogo)
                    .async(mContext == null ? mActivity : mContext);
            mTextTitle.setText(ad.getTitle());
            mTextDesc.setText(ad.getDesc());

        }

    }

    /**
     * Each view is null-checked because this runs from setContainerView before any views have been
     * assigned.
     */
    private void resetAdViews() {
        if (mImagePoster != null)
            mImagePoster.setImageBitmap(null);
        if (mImageLogo != null)
            mImageLogo.setImageBitmap(null);
        if (mTextTitle != null)
            mTextTitle.setText("");
        if (mTextDesc != null)
            mTextDesc.setText("");
    }

    /**
     * Throws for pattern 3 before anything is bound, which leaves the container in its earlier
     * visibility state.
     */
    private void showAd(NativeUnifiedADData ad) throws Exception {
        renderAdUi(ad);
        List<View> clickableViews = new ArrayList<>();
        List<View> customViews = new ArrayList<>();

        //  可点击的控件
        clickableViews.add(mDownloadButton);
        // The download button is always clickable, and the poster is clickable only for patterns 1
        // and 4.
        if (ad.getAdPatternType() == 1 ||
                ad.getAdPatternType() == 4) {
            clickableViews.add(mImagePoster);
        } else if (ad.getAdPatternType() == 3) {
            throw new Exception("has not AdPatternType = NATIVE_3IMAGE");
        }
        // Clicks are wired only for views added to clickableViews before this call.
        ad.bindAdToView(mContext == null ? mActivity : mContext, mContainer, null, clickableViews, customViews);
        if (ad.getAdPatternType() == 2) {
            // Visibility changes are posted to the main looper rather than applied here, so they
            // run after this method returns.
            mHandler.sendEmptyMessage(MSG_VIDEO_START);
            // 设置视频素材控件的显示
            VideoOption option = getVideoOption();
            ad.bindMediaView(mMediaView, option, new NativeADMediaListener() {
                @Override
                public void onVideoInit() {
                    LOG.d(TAG, "onVideoInit");
                }

                @Override
                public void onVideoLoading() {
                    LOG.d(TAG, "onVideoLoading");
                }

                @Override
                public void onVideoReady() {
                    LOG.d(TAG, "onVideoReady");
                }

                @Override
                public void onVideoLoaded(int videoDuration) {
                    LOG.d(TAG, "onVideoLoaded: " + videoDuration);
                }

                @Override
                public void onVideoStart() {
                    LOG.d(TAG, "onVideoStart");
                }

                @Override
                public void onVideoPause() {
                    LOG.d(TAG, "onVideoPause");
                }

                @Override
                public void onVideoResume() {
                    LOG.d(TAG, "onVideoResume");
                }

                @Override
                public void onVideoCompleted() {
                }

                @Override
                public void onVideoError(AdError error) {
                    LOG.d(TAG, "onVideoError: " + error.getErrorMsg());
                }

                @Override
                public void onVideoStop() {
                    LOG.d(TAG, "onVideoStop");
                }
            });
        } else if ((ad.getAdPatternType() == 1) ||
                ad.getAdPatternType() == 4) {
            mHandler.sendEmptyMessage(MSG_IMAGE_START);
            clickableViews.add(mImagePoster);

        }
        // 广告状态监听器
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADError(AdError error) {
            }

            @Override
            public void onADStatusChanged() {
                // 更新按钮文字
                updateAdAction(mDownloadButton, ad);
            }

            @Override
            public void onADCTAViewClick() {
            }

            @Override
            public void onADUnregister() {

            }
        });

        // 更新按钮文字
        updateAdAction(mDownloadButton, ad);

        List<View> ctaViews = new ArrayList<>();
        ctaViews.add(mCTAButton);
        ad.bindCTAViews(ctaViews);
        String ctaText = ad.getCTAText();
        // With no CTA text, the CTA button is hidden but still takes its space, and the download
        // button is turned green instead.
        if (!TextUtils.isEmpty(ctaText)) {
            mCTAButton.setText(ctaText);
            mCTAButton.setVisibility(View.VISIBLE);
        } else {
            mCTAButton.setVisibility(View.INVISIBLE);
            mDownloadButton.setBackgroundColor(Color.GREEN);
        }

        mContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Clears the views and destroys the current ad, but keeps the mAdData reference.
     */
    public void close() {
        resetAdViews();
        if (mAdData != null)
            mAdData.destroy();

    }

    @Override
    public void load(int adCount) throws Exception {

        // Under new-user protection, the failure callback carries the flag as the reason.
        if (mNewUserProtect) {
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "mMewUserProtect=" + mNewUserProtect);
            return;
        }

        // An invalid position id returns without any callback.
        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        if (unifiedADCache == null) {
            unifiedADCache = GdtNativeUnifiedADCache.getInstance(mContext == null ? mActivity : mContext, mPosId);
            unifiedADCache.setUnifiedADCacheListener(this);
        }

        // Any ad already shown is cleared and destroyed before a new one is taken.
        if (mAdData != null) {
            resetAdViews();
            mAdData.destroy();
            mAdData = null;
        }
        // This needs setContainerView to have run, otherwise mMediaView is null here.
        mMediaView.setVisibility(View.VISIBLE);
        // 加载广告
        if (unifiedADCache != null) {
            // A cached ad older than the cache's expiry comes back as null.
            mAdData = unifiedADCache.getAdData();
            // A cached ad is shown at once, and the next one is prefetched with refresh false so
            // it arrives silently. With no cached ad, refresh true makes the cache call onADLoaded
            // or onNoAD here.
            if (mAdData != null) {
                resetAdViews();
                showAd(mAdData);
                unifiedADCache.loadAd(false);
                callbackOnLoadSuccess(SourceEnum.GDT.toString(), mPosId, String.valueOf(mAdData.getAdPatternType()));
            } else {
                unifiedADCache.loadAd(true);
            }
            // Reported on every path that reaches the cache, whether or not an ad was shown.
            callbackToLoad(SourceEnum.GDT.toString(), mPosId);

        } else {
            LOG.d(TAG, "unifiedADCache == null");
        }
    }

    /**
     * Same guards as load, but it only takes the cached ad into mAdData without rendering it, and
     * requests one silently when the cache is empty.
     */
    @Override
    public void loadCache(int adCount) throws Exception {

        if (mNewUserProtect) {
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "mMewUserProtect=" + mNewUserProtect);
            return;
        }

        if (INVALID_POSID.equals(mPosId)) {
            return;
        }
        if (unifiedADCache == null) {
            unifiedADCache = GdtNativeUnifiedADCache.getInstance(mContext == null ? mActivity : mContext, mPosId);
            unifiedADCache.setUnifiedADCacheListener(this);
        }

        if (mAdData != null) {
            resetAdViews();
            mAdData.destroy();
            mAdData = null;
        }

        // 加载广告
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
    public void onResume() {
        if (mAdData != null)
            mAdData.resume();
    }

    @Override
    public void setContainerView(Map<String, View> views) throws Exception {
        // Clears whatever views were bound before they are replaced.
        resetAdViews();
        mContainer = (NativeAdContainer) views.get("container");
        mImagePoster = (ImageView) views.get("img_poster");
        mImageLogo = (ImageView) views.get("img_logo");
        mTextTitle = (TextView) views.get("text_title");
        mTextDesc = (TextView) views.get("text_desc");
        mCTAButton = (Button) views.get("btn_cta");
        mDownloadButton = (Button) views.get("btn_download");
        // A missing "gdt_media_view" entry fails the instanceof check and throws.
        View view = views.get("gdt_media_view");
        if (view instanceof MediaView) {
            mMediaView = (MediaView) view;
        } else {
            throw new Exception("GDT_MEDIA_VIEW view not instanceof MediaView");
        }
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        mNewUserProtect = newUserProtect;
    }

    @Override
    public void onNoAD(AdError error) {
        // 广告请求失败回调
        LOG.d(TAG, "onNoAd error code: " + error.getErrorCode() + ", error msg: " + error.getErrorMsg());
        callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, error.getErrorCode() + ":" + error.getErrorMsg());

    }

    @Override
    public void onADLoaded(NativeUnifiedADData ad) {
        // 广告请求成功回调
        LOG.d(TAG, "onADLoaded");
        if (ad != null) {
            // Success is reported after rendering. Rendering is posted to the main looper.
            mAdData = ad;
            Message msg = Message.obtain();
            msg.what = MSG_INIT_AD;
            msg.obj = ad;
            mHandler.sendMessage(msg);
        } else {
            callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, "mAdData = null");
        }
        // Starts a silent prefetch, which can begin because the cache clears its loading flag
        // before calling this listener.
        if (unifiedADCache != null) {
            unifiedADCache.loadAd(false);
        }
    }

    /**
     * Bound to the main looper so that all view work happens on the UI thread. Returning false
     * lets the Handler's own handleMessage run as well.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_AD:
                    NativeUnifiedADData ad = (NativeUnifiedADData) msg.obj;
                    LOG.d(TAG, String.format(Locale.getDefault(), "(pic_width,pic_height) = (%d , %d)", ad.getPictureWidth(), ad.getPictureHeight()));
                    // Exceptions from rendering, including pattern 3, are printed and reported as a
                    // load failure. The log line below still runs.
                    try {
                        initAd(ad);
                        callbackOnLoadSuccess(SourceEnum.GDT.toString(), mPosId, String.valueOf(ad.getAdPatternType()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackOnLoadFail(SourceEnum.GDT.toString(), mPosId, String.valueOf(e.getMessage()));
                    }
                    // Reads the ad even if rendering failed, because the ad object itself is still
                    // valid.
                    LOG.d(TAG, "eCPMLevel = " + ad.getECPMLevel() + " , videoDuration = " + ad.getVideoDuration());
                    break;
                case MSG_VIDEO_START:
                    LOG.d(TAG, "MSG_VIDEO_START");
                    // This assumes setContainerView has supplied both views.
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

    /**
     * Non-app ads always read "浏览". For app ads, the app status picks the label, status 4 shows
     * the download progress as a percentage, and unknown statuses fall back to "浏览".
     */
    public void updateAdAction(Button button, NativeUnifiedADData ad) {
        if (!ad.isAppAd()) {
            button.setText("浏览");
            return;
        }
        switch (ad.getAppStatus()) {
            case 0:
            case 32:
                button.setText("下载");
                break;
            case 4:
                button.setText(ad.getProgress() + "%");
                break;
            case 8:
                button.setText("安装");
                break;
            case 1:
                button.setText("启动");
                break;
            case 16:
                button.setText("下载失败，重新下载");
                break;
            default:
                button.setText("浏览");
                break;
        }
    }


}
