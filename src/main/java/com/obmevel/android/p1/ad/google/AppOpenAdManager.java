/*
 * Keeps at most one app-open ad for the whole process, along with the flags and time used to load
 * and show it. showAdIfAvailable is the entry point: it shows the cached ad while that ad is under
 * four hours old, and otherwise calls loadAdShow, which shows the ad as soon as it loads. The
 * full-screen callback set by setListener clears the cached ad on dismiss or on show failure and
 * calls loadAd, which preloads the next ad without showing it. Each stage is reported to the
 * GoogleSplashAd passed in, whose mPosId is the ad unit requested. Only get() is synchronized; the
 * flags and the ad are plain fields.
 */
package com.obmevel.android.p1.ad.google;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

import java.util.Date;

public class AppOpenAdManager {

    private static final String LOG_TAG = "Splash_AppOpenAdManager";

    /**
     * Created lazily by get() and reused for every caller.
     */
    private static AppOpenAdManager mAppOpenAdManager;

    /**
     * isLoadingAd blocks overlapping requests; isShowingAd blocks a second show until a
     * full-screen callback clears it.
     */
    private boolean isLoadingAd = false;
    private boolean isShowingAd = false;
    /**
     * Wall-clock milliseconds of the last successful load, used for the four-hour freshness check.
     */
    private long loadTime = 0;
    private AppOpenAd appOpenAd = null;

    public static synchronized AppOpenAdManager get() {
        if (mAppOpenAdManager == null) {
            mAppOpenAdManager = new AppOpenAdManager();
        }
        return mAppOpenAdManager;
    }

    public void showAdIfAvailable(Activity activity, GoogleSplashAd googleSplashAd) {
        // A finishing activity cannot host the full-screen ad, so the call is logged and dropped.
        if (googleSplashAd == null || activity == null || activity.isFinishing()) {
            LOG.w(LOG_TAG, "showAdIfAvailable params error." +
                    "googleSplashAd:" + googleSplashAd + " activity: " + activity);
            return;
        }

        if (isShowingAd) {
            LOG.d(LOG_TAG, "The app open ad is already showing.");
            return;
        }

        // When the ad is missing or stale, this call loads first and shows only after the load
        // callback arrives.
        if (!isAdAvailable()) {
            LOG.d(LOG_TAG, "The app open ad is not ready yet.");
            loadAdShow(activity, googleSplashAd);
            return;
        }

        if (appOpenAd != null && !activity.isFinishing()) {
            LOG.d(LOG_TAG, "Will show ad.");
            // isShowingAd is set before show() so that a repeated call returns early at the check
            // above.
            isShowingAd = true;
            setListener(activity, googleSplashAd);
            appOpenAd.show(activity);
        }
    }

    private boolean isAdAvailable() {
        // Example: an ad loaded at time T is available at T+3h59m but not at T+4h, because the
        // comparison is strictly less-than.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    private void loadAd(Activity activity, GoogleSplashAd splashAd) {
        // A preload only: it returns silently while a load runs or a fresh ad exists, and it never
        // shows the result.
        if (isLoadingAd || isAdAvailable()) {
            return;
        }

        splashAd.callbackToLoad(SourceEnum.GOOGLE.toString(), splashAd.mPosId);
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, splashAd.mPosId, request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        // Recorded on success only; a failed load leaves the previous time in
                        // place.
                        loadTime = (new Date()).getTime();
                        LOG.d(LOG_TAG, "onAdLoaded.");
                        splashAd.callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(),
                                splashAd.mPosId, splashAd.mAdType);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoadingAd = false;
                        LOG.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                        splashAd.callbackOnLoadFail(SourceEnum.GOOGLE.toString(), splashAd.mPosId,
                                "error" + loadAdError.getMessage());
                    }
                });
    }

    private void loadAdShow(Activity activity, GoogleSplashAd splashAd) {
        if (isLoadingAd || isAdAvailable()) {
            // A load already running is reported as a failure so the caller is not left waiting; a
            // fresh cached ad returns with no callback.
            if (isLoadingAd) {
                splashAd.callbackOnLoadFail(SourceEnum.GOOGLE.toString(), splashAd.mPosId,
                        "error" + "ad is loading");
            }
            return;
        }

        splashAd.callbackToLoad(SourceEnum.GOOGLE.toString(), splashAd.mPosId);
        isLoadingAd = true;
        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(activity, splashAd.mPosId, request,
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        isLoadingAd = false;
                        loadTime = (new Date()).getTime();
                        LOG.d(LOG_TAG, "onAdLoaded.");
                        splashAd.callbackOnLoadSuccess(SourceEnum.GOOGLE.toString(),
                                splashAd.mPosId, splashAd.mAdType);
                        // If the activity finished during the load, the ad stays cached for the
                        // next showAdIfAvailable call.
                        if (appOpenAd != null && activity != null && !activity.isFinishing()) {
                            isShowingAd = true;
                            setListener(activity, splashAd);
                            appOpenAd.show(activity);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        isLoadingAd = false;
                        LOG.d(LOG_TAG, "onAdFailedToLoad: " + loadAdError.getMessage());
                        splashAd.callbackOnLoadFail(SourceEnum.GOOGLE.toString(), splashAd.mPosId,
                                "error" + loadAdError.getMessage());
                    }
                });
    }

    private void setListener(final Activity activity, final GoogleSplashAd splashAd) {
        // The callback must be set before show() so that impressions, clicks and dismissal reach
        // this splash ad; on bad input it is not set.
        if (splashAd == null || activity == null || activity.isFinishing() || appOpenAd == null) {
            LOG.w(LOG_TAG, "showAdIfAvailable params error." +
                    "googleSplashAd:" + splashAd + " activity: " + activity +
                    " appOpenAd: " + appOpenAd);
            return;
        }

        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing the ad makes isAdAvailable false, so the loadAd call below can request
                // a replacement.
                appOpenAd = null;
                isShowingAd = false;
                LOG.d(LOG_TAG, "onAdDismissedFullScreenContent.");
                splashAd.callbackOnClosed(SourceEnum.GOOGLE.toString(), splashAd.mPosId);
                loadAd(activity, splashAd);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // A show failure reports no-show to the splash ad, clears state and preloads.
                appOpenAd = null;
                isShowingAd = false;
                LOG.d(LOG_TAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
                splashAd.callbackOnAdNoShow(SourceEnum.GOOGLE.toString(), splashAd.mPosId, adError.getMessage());
                loadAd(activity, splashAd);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                LOG.d(LOG_TAG, "onAdShowedFullScreenContent.");
            }

            @Override
            public void onAdImpression() {
                // The showed callback is tied to the impression event, not to
                // onAdShowedFullScreenContent.
                super.onAdImpression();
                LOG.d(LOG_TAG, "onAdImpression.");
                splashAd.callbackOnAdShowed(SourceEnum.GOOGLE.toString(), splashAd.mPosId, null);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                LOG.d(LOG_TAG, "onAdClicked.");
                splashAd.callbackOnAdClicked(SourceEnum.GOOGLE.toString(), splashAd.mPosId);
            }
        });
    }

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Elapsed time is compared with numHours times 3,600,000 ms; for 4 hours that limit is
        // 14,400,000 ms.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }
}
