/*
 * Loads a Yandex app-open ad and shows it over the activity as soon as it arrives. Each load()
 * builds a new AppOpenAdLoader with the shared load listener. That listener reports success, keeps
 * the ad, attaches the event listener and calls show. The event listener forwards shown and
 * clicked events and reports a failed show through the load-failure callback. mAppOpenAd is
 * assigned only in onAdLoaded and never cleared here, so after one successful load every later
 * load() requests nothing.
 */
package com.obmevel.android.p1.ad.yandex;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.yandex.mobile.ads.appopenad.AppOpenAd;
import com.yandex.mobile.ads.appopenad.AppOpenAdEventListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoadListener;
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;

public class YandexSplashAd extends BasicAd implements SplashAd
{
	/**
	 * Ad from the first successful load; it stays set for the life of this object.
	 */
	private AppOpenAd mAppOpenAd;

	public YandexSplashAd(Activity activity)
	{
		super(activity, "YandexSplashAd");
	}

	@Override
	public void setContainerView(ViewGroup container) {

	}

	@Override
	public void setSkipView(TextView skipView) {

	}

	@Override
	public void setNewUserProtect(boolean isNewUser) {
	}

	@Override
	public synchronized void load() throws Exception {
		// This check comes before the position-id check, so once an ad has loaded, every later
		// load() returns at once.
		if (mAppOpenAd != null) {
			return;
		}
		if (INVALID_POSID.equals(mPosId)) {
			return;
		}
		callbackSetSdkVersion(SourceEnum.YANDEX.toString(), MobileAds.getLibraryVersion());
		// Create an ad request.
		AppOpenAdLoader appOpenAdLoader = new AppOpenAdLoader(mActivity);
		AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(mPosId).build();
		// Set the listener to be notified when the ad is loaded or failed to load.
		appOpenAdLoader.setAdLoadListener(appOpenAdLoadListener);
		callbackToLoad(SourceEnum.YANDEX.toString(), mPosId);
		LOG.d(TAG,"callbackToLoad=" +mPosId);
		appOpenAdLoader.loadAd(adRequestConfiguration);
	}

	/**
	 * Shared by every loader this instance creates. Field initializers run at construction, so it
	 * is non-null when load() runs even though it is declared after load().
	 */
	AppOpenAdLoadListener appOpenAdLoadListener = new AppOpenAdLoadListener()
	{
		@Override
		public void onAdLoaded(AppOpenAd appOpenAd)
		{
			LOG.d(TAG,"onAdLoaded=" + mPosId);
			callbackOnLoadSuccess(SourceEnum.YANDEX.toString(),mPosId, mPosId);
			mAppOpenAd = appOpenAd;
			mAppOpenAd.setAdEventListener(appOpenAdEventListener);
			mAppOpenAd.show(mActivity);
		}

		@Override
		public void onAdFailedToLoad(AdRequestError error)
		{
			callbackOnLoadFail(SourceEnum.YANDEX.toString(), mPosId, error.getDescription());
			LOG.d(TAG,"onAdFailedToLoad=" +mPosId);
		}

	};

	AppOpenAdEventListener appOpenAdEventListener = new AppOpenAdEventListener()
	{
		@Override
		public void onAdShown()
		{
			callbackOnAdShowed(SourceEnum.YANDEX.toString(),mPosId,null);
			LOG.d(TAG,"onAdShown=" +mPosId);
		}

		@Override
		public void onAdFailedToShow(AdError adError)
		{
			// A failed show is reported as a load failure, with the SDK's description as the
			// reason.
			callbackOnLoadFail(SourceEnum.YANDEX.toString(), mPosId, adError.getDescription());
			LOG.d(TAG,"onAdFailedToShow=" +mPosId);
		}

		// Dismissal only logs; the ad reference is kept, so load() stays a no-op.
		@Override
		public void onAdDismissed()
		{
			LOG.d(TAG,"onAdDismissed=" +mPosId);
		}

		@Override
		public void onAdClicked()
		{
			callbackOnAdClicked(SourceEnum.YANDEX.toString(), mPosId);
			LOG.d(TAG,"onAdClicked=" +mPosId);
		}

		// Impression only logs; the shown callback comes from onAdShown.
		@Override
		public void onAdImpression(ImpressionData impressionData)
		{
			LOG.d(TAG,"onAdImpression=" +mPosId);
		}

	};

}
