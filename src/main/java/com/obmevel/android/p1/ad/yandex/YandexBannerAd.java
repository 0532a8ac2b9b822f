/*
 * Wraps the Yandex banner view behind the app's BannerAd interface. load() destroys any held
 * banner, clears the container on the UI thread and reports the SDK version. It then builds a
 * sticky banner as wide as the screen in dp and adds it to the container. The view's listener
 * forwards load success, load failure, clicks and impressions to BasicAd callbacks under the
 * YANDEX source and the current position id. setContainerView must come before load(), because
 * loadBannerAd calls addView on mContainer directly.
 */
package com.obmevel.android.p1.ad.yandex;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdSize;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;

public class YandexBannerAd extends BasicAd implements BannerAd {
	private ViewGroup mContainer;
	/**
	 * Banner view currently held: null until load() creates one, and null again after close().
	 */
	private BannerAdView mBannerAd = null;
	
	public YandexBannerAd(Activity context) {
		super(context, "YandexBannerAd");
	}

	@Override
	public void setContainerView(ViewGroup container) {
		mContainer = container;
	}

	@Override
	public void setNewUserProtect(boolean isNewUser) {
	}

	@Override
	public void setSlotViewSize(int slotViewWidth, int slotViewHeight) {
	}

	@Override
	public void refresh() {
	}

	@Override
	public synchronized void load(int slotWidth) throws Exception {
		// An invalid position id ends load() before anything is destroyed or requested, so a
		// banner already shown stays in place.
		if (INVALID_POSID.equals(mPosId)) {
			return;
		}
		// 先remove原来的广告view, 再开始load, 防止出现多个广告的bug
		close();
		removeAdViews();
		callbackSetSdkVersion(SourceEnum.YANDEX.toString(), MobileAds.getLibraryVersion());
		BannerAdSize size = getAdSize();
		mBannerAd = loadBannerAd(size);
	}
	
	/**
	 * Converts the full screen width from pixels to dp, rounded to nearest, and lets stickySize
	 * build the size from that width; e.g. 1080 px at density 2.75 gives 392.7, rounded to 393 dp.
	 */
	private BannerAdSize getAdSize() {
	    // 获取可用窗口的宽度（以dp为单位）.
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int widthPixels = metrics.widthPixels;
		float density = metrics.density;
		// The whole window width is used; no margin or padding is subtracted.
		int adWidthPixels = widthPixels;
		int adWidth = Math.round(adWidthPixels / density);
		return BannerAdSize.stickySize(mContext, adWidth);
	}

	/**
	 * Destroys the held banner and drops the reference; any Throwable from destroy is swallowed,
	 * so load() can still go on to build a new banner. With no banner held, it only resets the
	 * field to null.
	 */
	@Override
	public synchronized void close() {
		if (mBannerAd != null) {
			try {
				LOG.i(TAG, "close banner AD ...");
				mBannerAd.destroy();
			} catch (Throwable ex) {
				// ignore
			}
		}
		mBannerAd = null;
	}
	
	/**
	 * Reports the load start, sets size and position id on a new view and attaches the listener
	 * before calling loadAd. The view is added to the container at once, before the ad has
	 * finished loading.
	 */
	private BannerAdView loadBannerAd(BannerAdSize size) {
		callbackToLoad(SourceEnum.YANDEX.toString(), mPosId);
		BannerAdView bannerAd = new BannerAdView(mContext);
		bannerAd.setAdSize(size);
		bannerAd.setAdUnitId(mPosId);
		bannerAd.setBannerAdEventListener(new BannerAdEventListener() {
			@Override
			public void onAdLoaded() {
				LOG.i(TAG, "onAdLoaded ...");
				callbackOnLoadSuccess(SourceEnum.YANDEX.toString(), mPosId, "banner");
			}

			@Override
			public void onAdFailedToLoad(AdRequestError error) {
				LOG.i(TAG, "onAdFailedToLoad ..." + error.getDescription() + "," + error.getCode());
				callbackOnLoadFail(SourceEnum.YANDEX.toString(), mPosId, String.valueOf(error.getCode()));
			}

			@Override
			public void onAdClicked() {
				LOG.i(TAG, "onAdClicked ...");
				callbackOnAdClicked(SourceEnum.YANDEX.toString(), mPosId);
			}

			@Override
			public void onLeftApplication() {
				LOG.i(TAG, "onLeftApplication ...");
			}

			@Override
			public void onReturnedToApplication() {
				LOG.i(TAG, "onReturnedToApplication ...");
			}

			@Override
			public void onImpression(ImpressionData impressionData) {
				LOG.i(TAG, "onImpression ..." + impressionData.getRawData());
				// The shown callback is driven by the impression event, not by the load result.
				callbackOnAdShowed(SourceEnum.YANDEX.toString(), mPosId, null);
			}
		});

		// Create a new ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad.
		bannerAd.loadAd(adRequest);
		mContainer.addView(bannerAd);
		return bannerAd;
	}

	/**
	 * Posts the clearing of the container to the UI thread through UiUtils; a null container is
	 * skipped, so this step does not fail before setContainerView.
	 */
	private void removeAdViews() {
		UiUtils.runOnUiThread(mActivity, new Implementable("removeAdViews") {
			@Override
			public void implement() {
				if (mContainer != null) {
					mContainer.removeAllViews();
				}
			}
		});
	}

}
