/*
 * Keeps one process-wide MaxAppOpenAd per posId, acts as the listener for each one it creates, and
 * forwards SDK events to the BasicAd registered for that posId. init(context) must run before
 * getMaxAppOpenAd, because new ads are built with the stored context. When an ad loads, a pending
 * splash timeout is cancelled. The ad is then shown only if more than two minutes have passed
 * since the last display and the splash timeout has not fired. When an ad is hidden, the same ad
 * is loaded again so another one is ready.
 */
package com.obmevel.android.p1.ad.applovin;

import android.annotation.SuppressLint;
import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener shared by every cached MaxAppOpenAd. Callbacks go to the BasicAd last passed to
 * getMaxAppOpenAd for the ad's own posId.
 */
public class AppLovinOpenManager implements MaxAdViewAdListener {

    @SuppressLint("StaticFieldLeak")
    private static AppLovinOpenManager INSTANCE = null;
    private static final String TAG = "AppLovinSplashAd";

    private AppLovinOpenManager() {
    }

    public static AppLovinOpenManager getInstance() {
        // Locks on AdxApiImpl.class rather than this class, so the lazy creation is serialized
        // with any other code that holds that lock.
        synchronized (AdxApiImpl.class) {
            if (INSTANCE == null) {
                INSTANCE = new AppLovinOpenManager();
            }
        }
        return INSTANCE;
    }

    private Context mContext;
    /**
     * Package-visible so AppLovinSplashAd can remove an entry after destroying its ad, which
     * forces getMaxAppOpenAd to create a new one next time.
     */
    Map<String,MaxAppOpenAd> maxAppOpenAdMap = new HashMap<>();
    private final Map<String,BasicAd> basicAdMap = new HashMap<>();

    public Context getContext() {
        return mContext;
    }

    private BasicAd mBasicAd;
    private String mPosId;

    public MaxAppOpenAd getMaxAppOpenAd(String pPosId, BasicAd basicAd) {
        // The BasicAd is kept per posId, and each callback selects the one for its own ad unit.
        this.mBasicAd = basicAd;
        this.mPosId = pPosId;
        basicAdMap.put(pPosId, basicAd);
        // An existing ad for the posId is reused and keeps its current listener; only a newly
        // created ad gets this manager as its listener.
        MaxAppOpenAd maxAppOpenAd = maxAppOpenAdMap.get(mPosId);
        if (maxAppOpenAd == null) {
            maxAppOpenAd = new MaxAppOpenAd(mPosId, mContext);
            maxAppOpenAdMap.put(mPosId, maxAppOpenAd);
            maxAppOpenAd.setListener(this);
        }
        return  maxAppOpenAd;
    }

    public void init(Context context) {
        this.mContext = context;
    }

    /**
     * Points mPosId and mBasicAd at the registration for the callback's ad unit. For an unknown
     * unit the previous selection stays, so the callback goes to whichever BasicAd was selected
     * last.
     */
    private void selectAd(String adUnitId) {
        BasicAd basicAd = basicAdMap.get(adUnitId);
        if (basicAd != null) {
            mPosId = adUnitId;
            mBasicAd = basicAd;
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        selectAd(ad.getAdUnitId());
        LOG.d(TAG, "onAdClicked: "+mPosId+","+ad.getNetworkName());
        mBasicAd.callbackOnAdClicked(SourceEnum.APP_LOVIN.toString() + ad.getNetworkName(), mPosId);
    }

    /**
     * Collapse and expand do not call selectAd, so the logged posId is the last one selected.
     */
    @Override
    public void onAdCollapsed(MaxAd ad) {
        LOG.d(TAG, "onAdCollapsed: "+mPosId);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        selectAd(ad.getAdUnitId());
        LOG.d(TAG, "onAdDisplayFailed: "+mPosId);
        mBasicAd.callbackOnAdNoShow(SourceEnum.APP_LOVIN.toString() + ad.getNetworkName(), mPosId, error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        selectAd(ad.getAdUnitId());
        LOG.d(TAG, "onAdDisplayed: "+mPosId+","+ad.getNetworkName());
        mBasicAd.callbackOnAdShowed(SourceEnum.APP_LOVIN.toString() + ad.getNetworkName(), mPosId);
        // Recorded for the two-minute gap checked in onAdLoaded.
        lastShowTime = System.currentTimeMillis();
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        LOG.d(TAG, "onAdExpanded: "+mPosId);
    }

    /**
     * After the close is reported, the same ad is loaded again and the reload ends in onAdLoaded.
     * Example: an ad displayed at t and hidden within 120000 ms reloads, but the gap check in
     * onAdLoaded keeps it from showing.
     */
    @Override
    public void onAdHidden(MaxAd ad) {
        selectAd(ad.getAdUnitId());
        LOG.d(TAG, "onAdHidden: "+mPosId);
        mBasicAd.callbackOnClosed(SourceEnum.APP_LOVIN.toString(), mPosId);
        MaxAppOpenAd maxAppOpenAd = maxAppOpenAdMap.get(mPosId);
        if (maxAppOpenAd != null) {
            //刷新一下广告
            maxAppOpenAd.loadAd();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        selectAd(adUnitId);
        LOG.i(TAG, "=== AppLovin网络加载失败回调 ===");
        LOG.i(TAG, "posId: "+mPosId+", 错误: "+error.getMessage()+", 时间: "+System.currentTimeMillis());
        LOG.d(TAG, "onAdLoadFailed: "+mPosId+","+adUnitId+","+error.getMessage());
        mBasicAd.callbackOnLoadFail(SourceEnum.APP_LOVIN.toString(), mPosId, error.getMessage());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        selectAd(ad.getAdUnitId());
        LOG.d(TAG, "onAdLoaded: "+mPosId+","+ad.getNetworkName());
        mBasicAd.callbackOnLoadSuccess(SourceEnum.APP_LOVIN.toString()+ad.getNetworkName(), mPosId, ad.getNetworkName());
        if (mBasicAd instanceof AppLovinSplashAd) {
            ((AppLovinSplashAd) mBasicAd).removeTimeOutHandle();
        }
        MaxAppOpenAd maxAppOpenAd = this.maxAppOpenAdMap.get(mPosId);
        if (maxAppOpenAd != null) {
            if (maxAppOpenAd.isReady()) {
                // 1000 * 60 * 2 is 120000 ms. lastShowTime starts at 0, so the first ready ad is
                // shown unless the splash timeout has already set timeOutFlag. An ad that loads 90
                // s after the last display stays unshown.
                if (System.currentTimeMillis() - lastShowTime > 1000 * 60 * 2 && !AppLovinSplashAd.timeOutFlag) {
                    maxAppOpenAd.showAd();
                }
            }
        }
    }

    /**
     * Shared across all posIds, so displaying any ad delays the automatic show for every posId.
     */
    private long lastShowTime = 0;
}
