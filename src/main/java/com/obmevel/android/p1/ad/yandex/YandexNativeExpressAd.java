/*
 * Loads a Yandex native ad with fixed adFox request parameters and renders it into a layout
 * inflated from resources. load() runs on the UI thread: it clears the container, reports the SDK
 * version and sends a request through one reused NativeAdLoader. On success, bindNative picks a
 * layout from layoutType, inflates it, binds the ad and calls show(), which adds the inflated view
 * to the container. Load success or failure is then reported depending on whether binding left
 * convertView set. setContainerView and setLayoutType must be called before the ad arrives,
 * because show() and bindNative read those fields at that time.
 */
package com.obmevel.android.p1.ad.yandex;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.android.p1.R;
import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.nativeads.MediaView;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdException;
import com.yandex.mobile.ads.nativeads.NativeAdLoadListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdRequestConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAdView;
import com.yandex.mobile.ads.nativeads.NativeAdViewBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * 此为yandex和adfox结合版信息流模版
 */
public class YandexNativeExpressAd extends BasicAd implements NativeExpressAd {
	/**
	 * Extra parameters sent with every native request. The double-brace initializer creates an
	 * anonymous HashMap subclass filled at class load.
	 */
	private static final Map<String, String> adFoxParameters = new HashMap<String, String>() {{
		put("adf_ownerid", "270901");
		put("adf_p1", "cqtgi");
		put("adf_p2", "fksh");
	}};

	/**
	 * Inflated layout from the latest successful bind; null before any ad and after a failed bind.
	 * close() does not clear it, so a later show() adds the same view again.
	 */
	View convertView	;
	private NativeAdLoader nativeAdLoader;
	private ViewGroup mContainer;
	/**
	 * Compared with LayoutType.TYPE_BOTTOM_SMALL_NATIVE in bindNative; any other value selects the
	 * default layout.
	 */
	private int layoutType;
	private int layoutId;

	public YandexNativeExpressAd(Activity context) {
		super(context, "YandexNativeExpressAd");
		this.mContext = context;
	}

	/**
	 * With this constructor, UiUtils.runOnUiThread is given a plain context rather than an
	 * activity.
	 */
	public YandexNativeExpressAd(Context context) {
		super(context, "YandexNativeExpressAd");
	}

	@Override
	public void setNewUserProtect(boolean isNewUser) {
	}

	@Override
	public void setSlotViewSize(int slotViewWidth, int slotViewHeight) {

	}

	@Override
	public void close() {
		removeAdViews();
	}

	@Override
	public void load(int slotWidth) throws Exception {
		if (INVALID_POSID.equals(mPosId)) {
			return;
		}
		LOG.d(TAG, "load native express AD: mSlotWidth=" + slotWidth);
		// Clearing, version reporting and the request all run in one block passed to
		// UiUtils.runOnUiThread with mContext.
		UiUtils.runOnUiThread(mContext, new Implementable("load") {
			@Override
			public void implement() {
				// 先remove原来的广告view, 再开始load, 防止出现多个广告的bug
				removeAdViews();
				callbackSetSdkVersion(SourceEnum.YANDEX.toString(), MobileAds.getLibraryVersion());
				loadExpressAd();
			}
		});
	}

	@Override
	public void loadCache(int slotWidth) throws Exception {

	}

	@Override
	public void setContainerView(ViewGroup container) {
		this.mContainer = container;
	}

	@Override
	public void show() {
		// Makes the container visible and appends the bound view. Any Throwable, including one
		// from a null container, is logged instead of thrown.
		UiUtils.runOnUiThread(mContext, new Implementable("show") {
			@Override
			public void implement() {
				if (convertView != null) {
					try {
						mContainer.setVisibility(View.VISIBLE);
						mContainer.addView(convertView);
					} catch (Throwable t) {
						LOG.e(TAG, "show AD failed: " + t);
					}
				} else {
					LOG.i(TAG, "AD not prepared ...");
				}
			}
		});
	}

	/**
	 * 设置信息流模板样式
	 */
	public void setLayoutType(int layoutType) {
		this.layoutType = layoutType;
	}


	private void loadExpressAd() {
		// The loader is created once per instance. Later load() calls reuse it for a new request.
		callbackToLoad(SourceEnum.YANDEX.toString(), mPosId);
		// The loader listener is attached only when the loader is created, so every later request
		// reports through the same callbacks.
		if (nativeAdLoader == null) {
			nativeAdLoader = new NativeAdLoader(mContext);
			nativeAdLoader.setNativeAdLoadListener(new NativeAdLoadListener() {
				@Override
				public void onAdFailedToLoad(AdRequestError error) {
					LOG.d(TAG, "onAdFailedToLoad =" + error.getCode() + "," + error.getDescription());
					callbackOnLoadFail(SourceEnum.YANDEX.toString(), mPosId, "adRequestError=" + error.getCode());
				}

				// Binding and showing happen before the load-success callback. If binding fails,
				// a load failure is reported instead.
				@Override
				public void onAdLoaded(NativeAd nativeAd) {
					LOG.d(TAG, "onAdLoaded =" + nativeAd.getInfo());
					bindNative(nativeAd);
					if (convertView != null) {
						callbackOnLoadSuccess(SourceEnum.YANDEX.toString(), mPosId, "native");
					} else {
						callbackOnLoadFail(SourceEnum.YANDEX.toString(), mPosId, "bindNativeAd failed");
					}
				}
			});
		}
		// The position id is the ad unit. Images load automatically, so the bound media and icon
		// views receive their pictures without further calls.
		NativeAdRequestConfiguration request = new NativeAdRequestConfiguration.Builder(mPosId)
				.setParameters(adFoxParameters)
				.setShouldLoadImagesAutomatically(true)
				.build();
		nativeAdLoader.loadAd(request);
	}


	/**
	 * Runs inside the loader's onAdLoaded callback. The event listener is set before binding, so
	 * clicks and impressions from the bound views are forwarded.
	 */
	private void bindNative(NativeAd nativeAd) {
		nativeAd.setNativeAdEventListener(new NativeAdEventListener() {
			@Override
			public void onAdClicked() {
				LOG.d(TAG, "onAdClicked" + mPosId);
				callbackOnAdClicked(SourceEnum.YANDEX.toString(), mPosId);
			}

			@Override
			public void onLeftApplication() {

				LOG.d(TAG, "onLeftApplication" + mPosId);
			}

			@Override
			public void onReturnedToApplication() {

				LOG.d(TAG, "onReturnedToApplication" + mPosId);
			}

			@Override
			public void onImpression(ImpressionData impressionData) {
				LOG.d(TAG, "onImpression" + mPosId);
				callbackOnAdShowed(SourceEnum.YANDEX.toString(), mPosId, null);
			}
		});
		// 7: 底部小尺寸样式
		if(layoutType == LayoutType.TYPE_BOTTOM_SMALL_NATIVE) {
			layoutId = R.layout.yandex_bottom_native_small;
		}else {
			layoutId = R.layout.yandex_native_ad_view;
		}
		// Inflated with a null parent so the view can later be attached to mContainer in show().
		convertView = LayoutInflater.from(mContext).inflate(layoutId, null, false);
		// The cast requires both layouts to use a NativeAdView with the native_ad_container id as
		// the binding root.
		NativeAdView container = (NativeAdView) convertView.findViewById(R.id.native_ad_container);
		NativeAdViewBinder bind = new NativeAdViewBinder.Builder(container)
				.setAgeView((TextView) convertView.findViewById(R.id.age))
				.setBodyView((TextView) convertView.findViewById(R.id.body))
				.setFeedbackView((ImageView) convertView.findViewById(R.id.feedback))
				.setIconView((ImageView) convertView.findViewById(R.id.iv_listitem_icon))
				.setMediaView((MediaView) convertView.findViewById(R.id.media))
				.setDomainView((TextView) convertView.findViewById(R.id.domain))
				.setSponsoredView((TextView) convertView.findViewById(R.id.sponsored))
				.setTitleView((TextView) convertView.findViewById(R.id.tv_listitem_ad_title))
				.setCallToActionView((TextView) convertView.findViewById(R.id.tt_creative_btn))
				.build();
		try {
			nativeAd.bindNativeAd(bind);
			// The domain view is hidden after binding; layouts without a domain view skip this
			// step.
			if (bind.getDomainView() != null) {
				bind.getDomainView().setVisibility(View.GONE);
		}
			show();
			// The shown callback fires from onImpression.
		} catch (NativeAdException e) {
			// A bind failure is logged and the view is dropped, so nothing is shown.
			LOG.e(TAG, "bindNativeAd failed: " + e);
			convertView = null;
		}
	}

	/**
	 * Clears every child of the container on the UI thread, including views that are not ads; a
	 * null container is skipped.
	 */
	private void removeAdViews() {
		UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
			@Override
			public void implement() {
				if (mContainer != null) {
					mContainer.removeAllViews();
				}
			}
		});
	}

}
