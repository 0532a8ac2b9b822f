/*
 * Shows an AppLovin app-open ad as a splash screen, using the shared MaxAppOpenAd for its posId
 * from AppLovinOpenManager. load() either shows a ready ad at once or starts a load guarded by a
 * timeout. The manager's onAdLoaded cancels that timeout and shows the ad unless the timeout has
 * already fired. close() destroys the ad and removes it from the manager's cache, so the next load
 * builds a new one.
 */
package com.obmevel.android.p1.ad.applovin;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.ads.MaxAppOpenAd;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

public class AppLovinSplashAd extends BasicAd implements SplashAd {

    private ViewGroup mContainer;
    /**
     * Static and shared by every instance. It is reset to false when a load starts, set to true by
     * mTimeoutRunnable, and read by AppLovinOpenManager to suppress showing an ad that arrives
     * late.
     */
    public static boolean timeOutFlag = false;
    MaxAppOpenAd maxAppOpenAd;

    public AppLovinSplashAd(Activity context) {
        super(context, "AppLovinSplashAd");
    }

    @Override
    public void setContainerView(ViewGroup container) {
        mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean arg) {

    }

    @Override
    public void setSkipView(TextView skipView) {

    }
    
    @Override
    public void close() {
        if (maxAppOpenAd != null) {
            LOG.i(TAG, "关闭AppLovin广告: " + mPosId);
            maxAppOpenAd.destroy();
            AppLovinOpenManager.getInstance().maxAppOpenAdMap.remove(mPosId);
            maxAppOpenAd = null;
        }
    }

    /**
     * Synchronized so that two calls on one instance cannot both create and register an ad. A
     * second call that finds an unready ad destroys it and recurses once into the first branch
     * with a fresh ad.
     */
    @Override
    public synchronized void load() throws Exception {
        // 检查AppLovin Open Ad是否已初始化
        if (maxAppOpenAd == null) {
            // 校验posId是否合法
            if (INVALID_POSID.equals(mPosId)) {
                callbackOnError(SourceEnum.APP_LOVIN.toString(), mPosId, new Exception("load AD failed with invalid posId of 110"));
                return;
            }
            LOG.d(TAG,"=========load===========");
            callbackSetSdkVersion(SourceEnum.APP_LOVIN.toString(), PAGSdk.getSDKVersion());
            callbackToLoad(SourceEnum.APP_LOVIN.toString(), mPosId);

            // 创建AppLovin Open Ad实例
            maxAppOpenAd = AppLovinOpenManager.getInstance().getMaxAppOpenAd(mPosId,this);
            
            LOG.i(TAG, "设置AppLovin超时定时器: "+mPosId+", time out value : "+adTimeOut+"ms");
            timeOutFlag = false;
            // The timer is posted before the readiness check so it also covers the load started
            // further down. It is removed here only when a ready ad is shown, or later when the
            // manager reports a load.
            mTimeoutHandler.postDelayed(mTimeoutRunnable, adTimeOut);

            // 检查广告是否准备就绪
            if (maxAppOpenAd.isReady()) {
                // 检查Activity是否可用
                if (mActivity != null && !mActivity.isFinishing()) {
                    // 广告已准备就绪，移除超时定时器并显示广告
                    LOG.i(TAG, "AppLovin广告已就绪，移除超时定时器并显示广告");
                    mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                    maxAppOpenAd.showAd();
                }else {
                    LOG.i(TAG, "mActivity is finish");
                    // 销毁当前广告实例
                    maxAppOpenAd.destroy();
                    AppLovinOpenManager.getInstance().maxAppOpenAdMap.remove(mPosId);
                    maxAppOpenAd = null;
                }

            } else {
                // 广告未就绪，开始加载广告
                LOG.i(TAG, "AppLovin广告未就绪，开始加载广告");
                maxAppOpenAd.loadAd();
            }
            
        } else {
            // maxAppOpenAd已存在，检查广告是否准备就绪
            if (maxAppOpenAd.isReady()) {
                // 广告已准备就绪，直接显示
                LOG.i(TAG, "AppLovin广告已就绪，直接显示");
                maxAppOpenAd.showAd();
            } else {
                // 广告未就绪，销毁当前实例
                LOG.i(TAG, "AppLovin广告未就绪，销毁并重新创建");
                maxAppOpenAd.destroy();
                AppLovinOpenManager.getInstance().maxAppOpenAdMap.remove(mPosId);
                maxAppOpenAd = null;
                load();
            }
        }
    }

    /**
     * Called from AppLovinOpenManager.onAdLoaded when the registered BasicAd is a splash ad.
     */
    public void removeTimeOutHandle() {
        LOG.i(TAG, "移除AppLovin超时定时器: "+mPosId+","+timeOutFlag);
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Fires after adTimeOut ms unless removed. It reports a load failure and sets timeOutFlag, so
     * an ad that loads afterwards is still reported as loaded but is not shown automatically by
     * the manager.
     */
    Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.i(TAG, "=== AppLovin time out ===");
            LOG.i(TAG, "do timeout posId: "+mPosId+", time out value: "+adTimeOut+"ms");
            LOG.d(TAG, "Ad load timeout: "+mPosId);
            timeOutFlag = true;
            callbackOnLoadFail(SourceEnum.APP_LOVIN.toString(),mPosId,"Ad load timeout");
        }
    };

}
