/*
 * Wraps a single native ad behind the NativeExpressAd interface by walking the base class's source
 * slots until one provider's ad object can be built and loaded. load and loadSourceAd pick the
 * next slot and pass it to loadNextSourceAd, which sets up that provider's ad with the stored
 * container, size, layout attribute and a fresh AdEventReporter. Each reporter forwards provider
 * events to the base-class callbacks and logs them to Tracker, tagged with the uuid of the current
 * load. A later load failure reported through the listener re-enters loadSourceAd, so sources are
 * tried one after another until one succeeds or the slots run out. Setters store values that are
 * copied into a delegate only when it is created, so they must be called before load to take
 * effect.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import analytics.Tracker;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.adswebview.AdsInit;
import com.obmevel.android.p1.ad.adswebview.AdsNativeExpressAd;
import com.obmevel.android.p1.ad.apiad.ApiAdInit;
import com.obmevel.android.p1.ad.apiad.ApiNativeExpressAd;
import com.obmevel.android.p1.ad.applovin.AppLovinInit;
import com.obmevel.android.p1.ad.applovin.AppLovinNativeExpressAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjNativeExpressAd;
import com.obmevel.android.p1.ad.facebook.FaceBookInit;
import com.obmevel.android.p1.ad.facebook.FaceBookNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeExpressAd;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedAD2;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedBaseAD2;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedFullAD2;
import com.obmevel.android.p1.ad.gmd.AdAttribute;
import com.obmevel.android.p1.ad.gmd.GmaInit;
import com.obmevel.android.p1.ad.gmd.GroNativeExpressAd;
import com.obmevel.android.p1.ad.google.BottomNativeSmallAd;
import com.obmevel.android.p1.ad.google.GalleryGridAd;
import com.obmevel.android.p1.ad.google.GameGridAd;
import com.obmevel.android.p1.ad.google.GoogleInit;
import com.obmevel.android.p1.ad.google.GoogleNativeExpressAd;
import com.obmevel.android.p1.ad.google.InfoListAd;
import com.obmevel.android.p1.ad.google.InterstitialAd;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.google.PicGridAd;
import com.obmevel.android.p1.ad.google.SearchBannerAd;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.ad.pangle.PangleInit;
import com.obmevel.android.p1.ad.pangle.PangleNativeExpressAd;
import com.obmevel.android.p1.ad.yandex.YandexInit;
import com.obmevel.android.p1.ad.yandex.YandexNativeExpressAd;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UUIDUtils;

import java.util.HashMap;

public class NativeExpressAdStub extends BasicAdStub implements NativeExpressAd {
	private ViewGroup mContainer;
	/**
	 * -1 means "not set"; both sizes are forwarded only when at least one of them is positive.
	 */
	private int mSlotWidth = -1;
	private int mSlotHeight = -1;
	/**
	 * The provider ad currently in use; null until a source is built, and while it is non-null
	 * load does not pick a new source.
	 */
	private NativeExpressAd mNativeExpressAd;
	private SourceSlot mSourceSlot;
	private boolean mNeedShow = false;
	/**
	 * The count passed unchanged to the delegate's load or loadCache.
	 */
	private int mCnt = 0;
	private final String AD_TYPE = "native";
	/**
	 * Shared by every Tracker event of one load call, so start, retries, impression and click
	 * events can be joined.
	 */
	private String uuid;
	/**
	 * Base times for the cost_time values: toLoad resets startLoadTime, onLoadSuccess sets
	 * loadSuccessTime and onAdShowed sets impTime.
	 */
	private long startLoadTime = 0;
	private long loadSuccessTime = 0;
	private long impTime = 0;
	protected boolean isNewUserProtect;
	protected AdAttribute adAttribute;

	public NativeExpressAdStub(Context context) {
		super(context, "NativeExpressAdStub");
	}

	public NativeExpressAdStub(Activity activity) {
		super(activity, "NativeExpressAdStub");
	}

	@Override
	public synchronized void load(int cnt) throws Exception {
		if (isNewUserProtect) {
			return;
		}
		// A new uuid each call, so later events are grouped under the latest load even when an
		// existing delegate is reused.
		uuid = UUIDUtils.getAsString();
		HashMap<String, String> params = new HashMap<>();
		params.put("posName", mPosId);
		params.put("adType", AD_TYPE);
		params.put("uuid", uuid);
		Tracker.trackWithParams(params, "ad_start");
		startLoadTime = System.currentTimeMillis();
		// A second load on a stub that already holds a delegate only logs ad_start and resets
		// startLoadTime; it does not reload the ad.
		if (mNativeExpressAd == null) {
			initSourceSlots();
			this.mCnt = cnt;
			loadSourceAd();
		}
	}

	@Override
	public void loadCache(int cnt) throws Exception {
		initSourceSlots();
		this.mCnt = cnt;
		do {
			mSourceSlot = nextSourceSlot();
			if (mSourceSlot != null) {
				if (SourceEnum.GDT.codeEquals(mSourceSlot.getSource())) {
					break;
				}
				// Example: for slots [FACEBOOK, CSJ], FACEBOOK returns null and the loop moves on,
				// then CSJ returns its cache ad and the loop stops.
				mNativeExpressAd = loadNextSourceCacheAd(mSourceSlot);
				if (mNativeExpressAd != null) {
					break;
				}
			} else {
				throw new Exception("no suitable source slot");
			}
		} while (true);
	}

	/**
	 * A non-null result only means the delegate was built and its load call did not throw
	 * synchronously. An asynchronous failure comes back later through onError or onLoadFail, which
	 * calls this method again to move on to the next slot.
	 */
	private void loadSourceAd() throws Exception {
		do {
			mSourceSlot = nextSourceSlot();
			if (mSourceSlot != null) {
				mNativeExpressAd = loadNextSourceAd(mSourceSlot);
				if (mNativeExpressAd != null) {
					break;
				}
			} else {
				// Thrown to load's caller on the first pass, or caught by the listener during a
				// retry and turned into an error callback.
				throw new Exception("no suitable source slot");
			}
		} while (true);
	}

	@Override
	public void close() {
		mNeedShow = false;
		if (mNativeExpressAd != null) {
			mNativeExpressAd.close();
		}
	}

	@Override
	public void setContainerView(ViewGroup container) {
		mContainer = container;
		if (mNativeExpressAd != null) {
			mNativeExpressAd.setContainerView(container);
		}
	}

	@Override
	public void setNewUserProtect(boolean isNewUserProtect) {
		this.isNewUserProtect = isNewUserProtect;
	}

	@Override
	public void setSlotViewSize(int width, int height) {
		mSlotWidth = width;
		mSlotHeight = height;
	}

	@Override
	public void show() {
		mNeedShow = true;
		if (mNativeExpressAd != null) {
			mNativeExpressAd.show();
		}
	}

	/**
	 * Read when a delegate is built: it chooses the GDT unified and Google variants and is passed
	 * to the GMA, Pangle and Yandex ads, so set it before load.
	 */
	public void setAdAttribute(AdAttribute adAttribute) {
		this.adAttribute = adAttribute;
	}

	/**
	 * Chooses the provider by the slot's source code. Each known branch checks that the provider
	 * is supported, initialises it where needed, builds its ad with the activity if present and
	 * otherwise the context, sets it up, and starts its load. The method returns null when the
	 * source is unsupported, unknown or throws, and the caller then tries the next slot.
	 */
	private NativeExpressAd loadNextSourceAd(SourceSlot sourceSlot) throws Exception {
		NativeExpressAd nativeExpressAd = null;
		if (SourceEnum.GDT.codeEquals(sourceSlot.getSource())) { // gdt
			if (GdtInit.support()) {
				ensureGdtAdInited();
				try {
					GdtNativeExpressAd gdtNativeExpressAd = new GdtNativeExpressAd(mActivity == null ? mContext : mActivity);
					gdtNativeExpressAd.setContainerView(mContainer);
					gdtNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					gdtNativeExpressAd.setSlotId(sourceSlot.getPosid());
					// Either positive dimension is enough to forward both, so (300, -1) passes 300
					// and -1 to the ad.
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						gdtNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					gdtNativeExpressAd.load(mCnt);
					nativeExpressAd = gdtNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load gdt ad failed(unsupported) ...");
			}
		} else if (SourceEnum.GDT_UNIFIED.codeEquals(sourceSlot.getSource())) { // gdt unified
			if (GdtInit.support()) {
				ensureGdtAdInited();
				try {
					GdtNativeUnifiedBaseAD2 gdtNativeUnifiedBaseAD;
					// Layout type 2 selects the full variant; a null attribute or any other type
					// uses the standard unified ad.
					if (adAttribute != null && adAttribute.getLayoutType() == 2) {
						gdtNativeUnifiedBaseAD = new GdtNativeUnifiedFullAD2(mActivity == null ? mContext : mActivity);
					} else {
						gdtNativeUnifiedBaseAD = new GdtNativeUnifiedAD2(mActivity == null ? mContext : mActivity);
					}
					gdtNativeUnifiedBaseAD.setContainerView(mContainer);
					gdtNativeUnifiedBaseAD.setOnAdEventListener(new AdEventReporter());
					gdtNativeUnifiedBaseAD.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						gdtNativeUnifiedBaseAD.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					gdtNativeUnifiedBaseAD.load(mCnt);
					nativeExpressAd = gdtNativeUnifiedBaseAD;
				} catch (Throwable e) {
					LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load gdt ad failed(unsupported) ...");
			}
		} else if (SourceEnum.CSJ.codeEquals(sourceSlot.getSource())) { // csj
			if (CsjInit.support()) {
				ensureCsjAdInited();
				try {
					CsjNativeExpressAd csjNativeExpressAd = new CsjNativeExpressAd(mActivity == null ? mContext : mActivity);
					csjNativeExpressAd.setContainerView(mContainer);
					csjNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					csjNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						csjNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					csjNativeExpressAd.load(mCnt);
					nativeExpressAd = csjNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load csj ad failed(unsupported) ...");
			}
		} else if (SourceEnum.GMA.codeEquals(sourceSlot.getSource())) { // gma
			if (GmaInit.support()) {
				ensureGmaAdInited();
				try {
					GroNativeExpressAd groNativeExpressAd = new GroNativeExpressAd(mActivity == null ? mContext : mActivity);
					groNativeExpressAd.setContainerView(mContainer);
					groNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					groNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						groNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					// Passed even when it is null; how a null attribute is handled is left to the
					// GMA ad.
					groNativeExpressAd.setGmaAdAttribute(adAttribute);
					groNativeExpressAd.load(mCnt);
					nativeExpressAd = groNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load GmaA ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load GmaA ad failed(unsupported) ...");
			}
		} else if (SourceEnum.GOOGLE.codeEquals(sourceSlot.getSource())) { // google
			if (GoogleInit.support()) {
				ensureGoogleAdInited();
				try {
					// Maps the attribute's layout type to a Google ad class; a null attribute, or
					// a type not listed here, falls back to GoogleNativeExpressAd.
					if(adAttribute != null){
						if (adAttribute.getLayoutType() == LayoutType.TYPE_BOTTOM_SMALL_NATIVE) {
							nativeExpressAd = new BottomNativeSmallAd(mActivity == null ? mContext : mActivity);
						} else if (adAttribute.getLayoutType() == LayoutType.TYPE_SEARCH_BANNER) {
							nativeExpressAd = new SearchBannerAd(mActivity == null ? mContext : mActivity);
						} else if (adAttribute.getLayoutType() == LayoutType.TYPE_GAME_LIST) {
							nativeExpressAd = new GameGridAd(mActivity == null ? mContext : mActivity);
						} else if (adAttribute.getLayoutType() == LayoutType.TYPE_INFO_LIST) {
							nativeExpressAd = new InfoListAd(mActivity == null ? mContext : mActivity);
						} else if (adAttribute.getLayoutType() == LayoutType.TYPE_PIC_LIST) {
							nativeExpressAd = new PicGridAd(mActivity == null ? mContext : mActivity);
						} else if (adAttribute.getLayoutType() == LayoutType.TYPE_PIC_GALLERY) {
							nativeExpressAd = new GalleryGridAd(mActivity == null ? mContext : mActivity);
						}else if (adAttribute.getLayoutType() == LayoutType.TYPE_INIT_LIST) {
							nativeExpressAd = new InterstitialAd(mActivity == null ? mContext : mActivity);
						} else{
							nativeExpressAd = new GoogleNativeExpressAd(mActivity == null ? mContext : mActivity);
						}
					} else{
						nativeExpressAd = new GoogleNativeExpressAd(mActivity == null ? mContext : mActivity);
					}
					// Only the Google branch forwards the base class's ad type.
					nativeExpressAd.setAdType(mAdType);
					nativeExpressAd.setContainerView(mContainer);
					nativeExpressAd.setOnAdEventListener(new AdEventReporter());
					nativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						nativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					nativeExpressAd.load(mCnt);
				} catch (Throwable e) {
					LOG.e(TAG, "load GOOGLE ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
					// Here the variable is assigned before load runs, so it is cleared to make a
					// failed Google load return null like the other branches.
					nativeExpressAd = null;
				}
			} else {
				LOG.e(TAG, "load GOOGLE ad failed(unsupported) ...");
			}
		} else if (SourceEnum.FACEBOOK.codeEquals(sourceSlot.getSource())) { // facebook
			if (FaceBookInit.support()) {
				ensureFacebookAdInited();
				try {
					FaceBookNativeExpressAd facebookNativeExpressAd = new FaceBookNativeExpressAd(mActivity == null ? mContext : mActivity);
					facebookNativeExpressAd.setContainerView(mContainer);
					facebookNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					facebookNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						facebookNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					facebookNativeExpressAd.load(mCnt);
					nativeExpressAd = facebookNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load FACEBOOK ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load FACEBOOK ad failed(unsupported) ...");
			}
		} else if (SourceEnum.PANGLE.codeEquals(sourceSlot.getSource())) { // Pangle
			if (PangleInit.support()) {
				ensurePangleAdInited();
				try {
					PangleNativeExpressAd pangleNativeExpressAd = new PangleNativeExpressAd(mActivity == null ? mContext : mActivity);
					// The layout type is set only when an attribute exists; otherwise the Pangle
					// ad keeps its own default.
					if(adAttribute != null){
						pangleNativeExpressAd.setLayoutType(adAttribute.getLayoutType());
					}
					pangleNativeExpressAd.setContainerView(mContainer);
					pangleNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					pangleNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						pangleNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					pangleNativeExpressAd.load(mCnt);
					nativeExpressAd = pangleNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load Pangle ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load Pangle ad failed(unsupported) ...");
			}
		}else if (SourceEnum.APP_LOVIN.codeEquals(sourceSlot.getSource())) { // APP_LOVIN
			if (AppLovinInit.support()) {
				ensureAppLovinAdInited();
				try {
					AppLovinNativeExpressAd appLovinNativeExpressAd = new AppLovinNativeExpressAd(mActivity == null ? mContext : mActivity);
					appLovinNativeExpressAd.setContainerView(mContainer);
					appLovinNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					appLovinNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						appLovinNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					appLovinNativeExpressAd.load(mCnt);
					nativeExpressAd = appLovinNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load APP_LOVIN failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load APP_LOVIN failed(unsupported) ...");
			}
		}else if (SourceEnum.YANDEX.codeEquals(sourceSlot.getSource())) { //YANDEX
			if (YandexInit.support()) {
				ensureYandexInited();
				try {
					YandexNativeExpressAd yandexNativeExpressAd = new YandexNativeExpressAd(mActivity == null ? mContext : mActivity);
					if(adAttribute != null){
						yandexNativeExpressAd.setLayoutType(adAttribute.getLayoutType());
					}
					yandexNativeExpressAd.setContainerView(mContainer);
					yandexNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					yandexNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						yandexNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					yandexNativeExpressAd.load(mCnt);
					nativeExpressAd = yandexNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load Pangle ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load Pangle ad failed(unsupported) ...");
			}
		}else if (SourceEnum.ADS_WEB.codeEquals(sourceSlot.getSource()) && !TextUtils.isEmpty(sourceSlot.getRandomHtmlUrl())) { // h5广告
			// Unlike the SDK sources, the web and API branches call no ensure...Inited step before
			// building the ad.
			if (AdsInit.support()) {
				try {
					AdsNativeExpressAd adsNativeExpressAd = new AdsNativeExpressAd(mActivity == null ? mContext : mActivity);
					adsNativeExpressAd.setContainerView(mContainer);
					adsNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					adsNativeExpressAd.setSlotId(sourceSlot.getPosid());
					// The URL comes from a separate getRandomHtmlUrl call, so it may differ from
					// the value tested in the branch condition.
					adsNativeExpressAd.setUrl(sourceSlot.getRandomHtmlUrl());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						adsNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					adsNativeExpressAd.load(mCnt);
					nativeExpressAd = adsNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load ADS_WEB ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load ADS_WEB ad failed(unsupported) ...");
			}
		}else if(SourceEnum.API_AD.codeEquals(sourceSlot.getSource())){// api广告
			if (ApiAdInit.support()) {
				try {
					ApiNativeExpressAd apiNativeExpressAd = new ApiNativeExpressAd(mActivity == null ? mContext : mActivity);
					// The API ad always gets a fixed layout type, whatever adAttribute holds.
					apiNativeExpressAd.setLayoutType(LayoutType.TYPE_NATIVE_LIVETV);
					apiNativeExpressAd.setContainerView(mContainer);
					apiNativeExpressAd.setOnAdEventListener(new AdEventReporter());
					apiNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						apiNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					apiNativeExpressAd.load(mCnt);
					nativeExpressAd = apiNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load API_AD ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load API_AD ad failed(unsupported) ...");
			}
		} else {
			LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(sourceSlot));
		}
		return nativeExpressAd;
	}

	/**
	 * Only CSJ is handled, and the cached ad gets no container or listener, so a cache load sends
	 * no events back to this stub.
	 */
	private NativeExpressAd loadNextSourceCacheAd(SourceSlot sourceSlot) throws Exception {
		NativeExpressAd nativeExpressAd = null;
		if (SourceEnum.CSJ.codeEquals(sourceSlot.getSource())) { // csj
			if (CsjInit.support()) {
				ensureCsjAdInited();
				try {
					CsjNativeExpressAd csjNativeExpressAd = new CsjNativeExpressAd(mActivity == null ? mContext : mActivity);
					csjNativeExpressAd.setSlotId(sourceSlot.getPosid());
					if (mSlotWidth > 0 || mSlotHeight > 0) {
						csjNativeExpressAd.setSlotViewSize(mSlotWidth, mSlotHeight);
					}
					csjNativeExpressAd.loadCache(mCnt);
					nativeExpressAd = csjNativeExpressAd;
				} catch (Throwable e) {
					LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
				}
			} else {
				LOG.e(TAG, "load csj ad failed(unsupported) ...");
			}
		}
		return nativeExpressAd;
	}

	/**
	 * A new instance is attached to each delegate. Every method first forwards to the matching
	 * base-class callback, then logs an event with the stub's position name, ad type, the current
	 * uuid and a JSON event_info holding cost_time in milliseconds.
	 */
	public class AdEventReporter implements OnAdEventListener {

		@Override
		public void onAdClicked(String source, String posId, HashMap extra) {
			callbackOnAdClicked(source, posId);
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra1 = new HashMap<>();
			// Measured from the last impression; for an impression at 1000 and a click at 4500,
			// cost_time is "3500".
			extra1.put("cost_time", System.currentTimeMillis() - impTime + "");
			// Provider extras are merged after cost_time, so an extra entry with that key replaces
			// the computed value.
			if(extra!=null && !extra.isEmpty()){
				extra1.putAll(extra);
			}
			params.put("event_info", GSONUtils.toJson(extra1));
			Tracker.trackWithParams(params, "ad_clicked");
		}

		@Override
		public void onAdNoShow(String source, String posId, String message) {
			callbackOnAdNoShow(source, posId, message);
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra = new HashMap<>();
			// Measured from startLoadTime, which toLoad resets for each source attempt.
			extra.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
			params.put("event_info", GSONUtils.toJson(extra));
			Tracker.trackWithParams(params, "ad_no_show");
		}

		@Override
		public void onAdShowed(String source, String posId, HashMap extra) {
			// The provider's extras are only logged and are not passed to the base callback, which
			// gets null.
			callbackOnAdShowed(source, posId,null);
			// Recorded before anything else so that later click and close events measure from this
			// impression.
			impTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra1 = new HashMap<>();
			// Measured from the load success, giving the gap between ad_loaded and ad_impression.
			extra1.put("cost_time", System.currentTimeMillis() - loadSuccessTime + "");
			if(extra!=null){
				extra1.putAll(extra);
			}
			params.put("event_info", GSONUtils.toJson(extra1));
			Tracker.trackWithParams(params, "ad_impression");
		}

		@Override
		public void onClosed(String source, String posId) {
			callbackOnClosed(source, posId);
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra = new HashMap<>();
			extra.put("cost_time", System.currentTimeMillis() - impTime + "");
			params.put("event_info", GSONUtils.toJson(extra));
			Tracker.trackWithParams(params, "ad_closed");
		}

		@Override
		public void onError(String source, String posId, Exception e) {
			// Captured first so ad_error measures from the failed attempt even if the retry starts
			// a new source that reports toLoad and resets startLoadTime.
			long failedStartTime = startLoadTime;
			LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + e);
			// If more slots remain, the error is logged as event_ad_next_load and the next source
			// is tried, and the caller is told of the error only if that retry throws. With no
			// slots left, the error goes straight to the callback. ad_error is logged in every
			// case.
			if (hasNextSourceSlot()) { // 是否还有下一个source/slot
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("posName", mPosId);
					params.put("adType", AD_TYPE);
					params.put("source", source);
					params.put("posId", posId);
					params.put("uuid", uuid);
					HashMap<String, Object> extra = new HashMap<>();
					extra.put("cost_time", (System.currentTimeMillis() - startLoadTime) + "");
					extra.put("error_msg", e.getLocalizedMessage());
					params.put("event_info", GSONUtils.toJson(extra));
					Tracker.trackWithParams(params, "event_ad_next_load");
					// A new delegate gets its own reporter, so its failure re-enters this method
					// and moves the rotation one step further.
					loadSourceAd(); // 拉取失败，继续轮询下一個source广告主
				} catch (Exception e1) {
					// Reports the original provider error, not the exception from loadSourceAd.
					callbackOnError(source, posId, e);
				}
			} else {
				callbackOnError(source, posId, e);
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra = new HashMap<>();
			extra.put("cost_time", System.currentTimeMillis() - failedStartTime + "");
			extra.put("error_msg", e.getLocalizedMessage());
			params.put("event_info", GSONUtils.toJson(extra));
			Tracker.trackWithParams(params, "ad_error");
		}

		@Override
		public void onLoadFail(String source, String posId, String errorMessage) {
			// Same retry flow as onError, but it reports through callbackOnLoadFail and logs
			// ad_failed_to_load.
			long failedStartTime = startLoadTime;
			if (hasNextSourceSlot()) { // 是否还有下一个source/slot
				try {
					HashMap<String, String> params = new HashMap<>();
					params.put("posName", mPosId);
					params.put("adType", AD_TYPE);
					params.put("source", source);
					params.put("posId", posId);
					params.put("uuid", uuid);
					HashMap<String, Object> extra = new HashMap<>();
					extra.put("cost_time", (System.currentTimeMillis() - startLoadTime) + "");
					extra.put("error_msg", errorMessage);
					params.put("event_info", GSONUtils.toJson(extra));
					Tracker.trackWithParams(params, "event_ad_next_load");
					loadSourceAd(); // 拉取失败，继续轮询下一個source广告主
				} catch (Exception e) {
					// Reached when loadSourceAd throws, for example when no suitable slot is left.
					callbackOnLoadFail(source, posId, errorMessage);
				}
			} else {
				callbackOnLoadFail(source, posId, errorMessage);
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra = new HashMap<>();
			extra.put("cost_time", System.currentTimeMillis() - failedStartTime + "");
			extra.put("error_msg", errorMessage);
			params.put("event_info", GSONUtils.toJson(extra));
			Tracker.trackWithParams(params, "ad_failed_to_load");
		}

		@Override
		public void onLoadSuccess(String source, String posId, String picUrl) {
			callbackOnLoadSuccess(source, posId, picUrl);
			// Uses the source of the slot most recently chosen, mSourceSlot, rather than the
			// source argument passed to this callback.
			update(mSourceSlot.getSource());
			// Set after the callback and update, so onAdShowed measures its cost_time from here.
			loadSuccessTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			HashMap<String, Object> extra = new HashMap<>();
			// Because toLoad resets startLoadTime for each attempt, this covers only the source
			// that succeeded, not the earlier failed ones.
			extra.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
			params.put("event_info", GSONUtils.toJson(extra));
			Tracker.trackWithParams(params, "ad_loaded");
		}

		@Override
		public void toLoad(String source, String posId) {
			callbackToLoad(source, posId);
			// Restarts the load timer for this source; onLoadSuccess, onAdNoShow and the retry
			// events all measure from here.
			startLoadTime = System.currentTimeMillis();
			HashMap<String, String> params = new HashMap<>();
			params.put("posId", posId);
			params.put("posName", mPosId);
			params.put("source", source);
			params.put("adType", AD_TYPE);
			params.put("uuid", uuid);
			Tracker.trackWithParams(params, "ad_to_load");
		}
	}
}
