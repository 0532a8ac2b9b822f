/*
 * load() creates an InterstitialAdLoader whose listener stores the loaded ad and calls show()
 * right away. show() attaches an event listener that reports shown and clicked events and releases
 * the ad on dismissal or on a failed show. mInterstitialAd gates load(), so a new request starts
 * only when no ad is held. close() detaches the loader's listener, so a pending load can no longer
 * store or show an ad, and then releases the held ad.
 */
package com.obmevel.android.p1.ad.yandex;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;
import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

/**
 * Interstitial adapter. A successful load shows the ad at once, and the held ad is dropped on
 * dismissal, failure to show or close.
 */
public class YandexInterstitialAd extends BasicAd implements InterstitialAd {
	/**
	 * Loaded ad waiting to be shown or on screen; it is assigned only in the load listener's
	 * onAdLoaded.
	 */
	private com.yandex.mobile.ads.interstitial.InterstitialAd mInterstitialAd = null;
	/**
	 * Loader of the most recent request; each loadAd call replaces it with a new one.
	 */
	private InterstitialAdLoader mInterstitialAdLoader = null;
	
	public YandexInterstitialAd(Activity context) {
		super(context, "YandexInterstitialAd");
	}

	@Override
	public void setNewUserProtect(boolean isNewUser) {
	}

	@Override
	public void setSlotViewSize(int slotViewWidth, int slotViewHeight) {
	}

	@Override
	public synchronized void load() throws Exception {
		if (INVALID_POSID.equals(mPosId)) {
			return;
		}
		// While an ad is held, load() requests nothing. The reference is cleared only by
		// onAdDismissed, onAdFailedToShow or close().
		if (mInterstitialAd == null) {
			callbackSetSdkVersion(SourceEnum.YANDEX.toString(), MobileAds.getLibraryVersion());
			loadAd(mPosId);
		}
	}

	@Override
	public void show() {
		// Before a load finishes, show() does nothing; the load listener calls it again once an ad
		// arrives.
		if (mInterstitialAd != null) {
			mInterstitialAd.setAdEventListener(new InterstitialAdEventListener() {
				@Override
				public void onAdShown() {
					callbackOnAdShowed(SourceEnum.YANDEX.toString(), mPosId, null);
				}

				@Override
				public void onAdFailedToShow(AdError adError) {
					// Reports the no-show with the SDK's description, then releases the ad so the
					// next load() can request a fresh one.
					callbackOnAdNoShow(SourceEnum.YANDEX.toString(), mPosId, adError.getDescription());
					destroyInterstitialAd();
				}

				@Override
				public void onAdDismissed() {
					// The null check covers close() having already released the ad before
					// dismissal.
					if (mInterstitialAd != null) {
						mInterstitialAd.setAdEventListener(null);
						mInterstitialAd = null;
					}
				}

				@Override
				public void onAdClicked() {
					callbackOnAdClicked(SourceEnum.YANDEX.toString(), mPosId);
				}

				// Impressions are not forwarded; the shown callback comes from onAdShown instead.
				@Override
				public void onAdImpression(ImpressionData impressionData) {
				}
			});
			mInterstitialAd.show(mActivity);
		}
	}

	@Override
	public synchronized void close() {
		// Detaching the load listener first means a request still in flight can no longer set
		// mInterstitialAd or trigger show().
		if (mInterstitialAdLoader != null) {
			mInterstitialAdLoader.setAdLoadListener(null);
			mInterstitialAdLoader = null;
		}
		destroyInterstitialAd();
	}

	private void destroyInterstitialAd() {
		if (mInterstitialAd != null) {
			mInterstitialAd.setAdEventListener(null);
			mInterstitialAd = null;
		}
	}
	
	/**
	 * Reports the load start, builds a fresh loader tied to the activity, wires its listener, then
	 * issues the request.
	 */
	private void loadAd(String posId) throws Exception {
		LOG.d(TAG, "load interstitial AD: posId=" + posId);
		callbackToLoad(SourceEnum.YANDEX.toString(), mPosId);
		mInterstitialAdLoader = new InterstitialAdLoader(mActivity);
		mInterstitialAdLoader.setAdLoadListener(new InterstitialAdLoadListener() {
			@Override
			public void onAdLoaded(com.yandex.mobile.ads.interstitial.InterstitialAd interstitialAd) {
				// Success is reported before the ad is stored and shown.
				callbackOnLoadSuccess(SourceEnum.YANDEX.toString(), mPosId, "banner");
				mInterstitialAd = interstitialAd;
				show();
			}

			@Override
			public void onAdFailedToLoad(AdRequestError error) {
				callbackOnLoadFail(SourceEnum.YANDEX.toString(), mPosId, String.valueOf(error.getCode()));
			}
		});
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		if (mInterstitialAdLoader != null) {
			AdRequestConfiguration adRequestConfiguration = new AdRequestConfiguration.Builder(mPosId).build();
			mInterstitialAdLoader.loadAd(adRequestConfiguration);
		}
	}

}
