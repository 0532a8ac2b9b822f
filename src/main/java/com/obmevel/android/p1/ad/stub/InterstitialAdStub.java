/*
 * Loads an interstitial ad by walking the base class's ordered source slots, building the matching
 * network ad for each slot and keeping the first one that gets through construction and its load
 * call. Every network ad reports back through an AdEventRelay, which forwards to the base-class
 * callbacks, records timestamps and sends one tracker event per stage, all tagged with the uuid
 * created by the latest load. When a held ad later reports onError or onLoadFail, the relay clears
 * it and resumes the walk at the next slot until none remain. show and close act only on the ad
 * currently held, so load has to come first.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;

import analytics.Tracker;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.apiad.ApiAdInit;
import com.obmevel.android.p1.ad.apiad.ApiInterstitialAd;
import com.obmevel.android.p1.ad.apiad.ApiNativeExpressAd;
import com.obmevel.android.p1.ad.applovin.AppLovinInit;
import com.obmevel.android.p1.ad.applovin.AppLovinInterstitialAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjInterstitialAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtInterstitialAd;
import com.obmevel.android.p1.ad.google.GoogleInit;
import com.obmevel.android.p1.ad.google.GoogleInterstitialAd;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.ad.pangle.PangleInit;
import com.obmevel.android.p1.ad.pangle.PangleInterstitialAd;
import com.obmevel.android.p1.ad.yandex.YandexInit;
import com.obmevel.android.p1.ad.yandex.YandexInterstitialAd;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UUIDUtils;

import java.util.HashMap;

/**
 * 插屏广告
 *
 */
public class InterstitialAdStub extends BasicAdStub implements InterstitialAd {

    /**
     * When true, load reports an error to the listener and returns before any tracking, slot setup
     * or network loading.
     */
    protected boolean isNewUserProtect;

    /**
     * Sent as "adType" in every tracker event this class emits.
     */
    private final String AD_TYPE = "interstitial";

    /**
     * Slot currently being tried; loadSourceAd replaces it on each step of the walk, onLoadSuccess
     * reads its source for update, and onError logs it.
     */
    private SourceSlot mSourceSlot;

    /**
     * -1 marks an unset size; a size reaches the network ad when either side is positive, so width
     * 320 with height -1 is passed on as (320, -1).
     */
    private int mSlotWidth = -1;
    private int mSlotHeight = -1;

    /**
     * Ad currently held; it is cleared by onClosed, onError and onLoadFail, and load starts a new
     * slot walk only while it is null.
     */
    private InterstitialAd mInterstitialAd;

    private boolean mNeedShow = false;
    /**
     * Timestamps used for "cost_time": startLoadTime is set by load and reset by toLoad,
     * loadSuccessTime is the basis for impression timing, and impTime for click and close timing.
     */
    private long startLoadTime = 0;
    private long loadSuccessTime = 0;
    private long impTime = 0;
    /**
     * Regenerated on every load call so that all events of one load attempt share the same value.
     */
    private String uuid;

    public InterstitialAdStub(Activity activity) {
        super(activity, "InterstitialAdStub");
    }

    /**
     * Compares the slot's source code with each known source in turn; for a supported network it
     * runs that network's init, builds the ad with a fresh relay, slot id and optional size,
     * starts loading and returns it. It returns null for an unsupported network, an unknown
     * source, or anything thrown while building or loading, which makes loadSourceAd move on. The
     * init calls sit outside the try blocks, so an exception from them leaves this method instead
     * of returning null.
     */
    private InterstitialAd loadNextSourceAd(SourceSlot slot) throws Exception {
        if (SourceEnum.GDT.codeEquals(slot.getSource())) {
            if (GdtInit.support()) {
                ensureGdtAdInited();
                try {
                    GdtInterstitialAd ad = new GdtInterstitialAd(mActivity);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load();
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
            }
        } else if (SourceEnum.CSJ.codeEquals(slot.getSource())) {
            if (CsjInit.support()) {
                ensureCsjAdInited();
                try {
                    CsjInterstitialAd ad = new CsjInterstitialAd(mActivity);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load();
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load csj ad failed(unsupported) ...");
            }
        } else if (SourceEnum.GOOGLE.codeEquals(slot.getSource())) {
            if (GoogleInit.support()) {
                ensureGoogleAdInited();
                try {
                    GoogleInterstitialAd ad = new GoogleInterstitialAd(mActivity);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    // Only the Google ad is given the base class's mAdType.
                    ad.setAdType(mAdType);
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load();
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load GOOGLE ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load GOOGLE ad failed(unsupported) ...");
            }
        } else if (SourceEnum.PANGLE.codeEquals(slot.getSource())) {
            if (PangleInit.support()) {
                ensurePangleAdInited();
                try {
                    PangleInterstitialAd ad = new PangleInterstitialAd(mActivity);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load();
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load PANGLE ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load PANGLE ad failed(unsupported) ...");
            }
        } else if (SourceEnum.APP_LOVIN.codeEquals(slot.getSource())) {
            if (AppLovinInit.support()) {
                ensureAppLovinAdInited();
                try {
                    AppLovinInterstitialAd ad = new AppLovinInterstitialAd(mActivity);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load();
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load PANGLE ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load PANGLE ad failed(unsupported) ...");
            }
        } else if (SourceEnum.API_AD.codeEquals(slot.getSource())) {
            // This branch has no init step; it loads an ApiNativeExpressAd with the list layout
            // and no container, falling back to the context when there is no activity. Its events
            // go to the relay.
            if (ApiAdInit.support()) {
                try {
                    ApiNativeExpressAd ad = new ApiNativeExpressAd(mActivity == null ? mContext : mActivity);
                    ad.setLayoutType(LayoutType.TYPE_INIT_LIST);
                    ad.setContainerView(null);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load(1);
                    // The object returned, and later shown or closed, is a separate
                    // ApiInterstitialAd, not the native ad whose load was started above.
                    return new ApiInterstitialAd(mActivity);
                } catch (Throwable e) {
                    LOG.e(TAG, "load API_AD ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e, e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load PANGLE ad failed(unsupported) ...");
            }
        } else if (SourceEnum.YANDEX.codeEquals(slot.getSource())) {
            if (YandexInit.support()) {
                ensureYandexInited();
                try {
                    YandexInterstitialAd ad = new YandexInterstitialAd(mActivity);
                    ad.setOnAdEventListener(new AdEventRelay());
                    ad.setSlotId(slot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load();
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load PANGLE ad failed: slot=" + GSONUtils.toJsonSafe(slot) + ", e=" + e);
                    return null;
                }
            } else {
                LOG.e(TAG, "load PANGLE ad failed(unsupported) ...");
            }
        } else {
            LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(slot));
        }

        return null;
    }

    /**
     * Pulls slots one by one until loadNextSourceAd returns an ad, e.g. slots [GDT unsupported,
     * CSJ] give null for GDT and keep the CSJ ad. It throws when the slots run out. A returned ad
     * has only started loading; a later failure arrives through the relay, which calls this method
     * again.
     */
    private void loadSourceAd() throws Exception {
        while (true) {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw new Exception("no suitable source slot");
            }
            if ((mInterstitialAd = loadNextSourceAd(mSourceSlot)) != null) {
                break;
            }
        }
    }

    /**
     * Forwards to the held ad; with no ad held, nothing else is done.
     */
    @Override
    public void close() {
        mNeedShow = false;
        if (mInterstitialAd != null) {
            mInterstitialAd.close();
        }
    }

    /**
     * Synchronized so two concurrent calls cannot both start a slot walk. Each call emits ad_start
     * with a new uuid and resets startLoadTime. If an ad is already held, that ad is kept and no
     * new loading starts. Otherwise initSourceSlots prepares the slot list before the walk;
     * running out of slots throws to the caller.
     */
    @Override
    public synchronized void load() throws Exception {
        if (isNewUserProtect) {
            if (mOnAdEventListener != null) {
                mOnAdEventListener.onError(null, mPosId, new Exception("is new user, don't to load"));
            }
            return;
        }
        SplashEventManager.getInstance().clearSplashEvent();

        uuid = UUIDUtils.getAsString();
        HashMap<String, String> clkMap = new HashMap<>();
        clkMap.put("posName", mPosId);
        clkMap.put("adType", AD_TYPE);
        clkMap.put("uuid", uuid);
        Tracker.trackWithParams(clkMap, "ad_start");
        startLoadTime = System.currentTimeMillis();

        if (mInterstitialAd == null) {
            initSourceSlots();
            loadSourceAd();
        }
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        this.isNewUserProtect = newUserProtect;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    /**
     * With no ad held, nothing is displayed by this call.
     */
    @Override
    public void show() {
        mNeedShow = true;
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
        }
    }

    /**
     * Inner class sharing the stub's fields; each network ad gets its own instance, but all of
     * them read and write the same timestamps, uuid and held ad. Every handler calls the matching
     * base-class callback, then tracks an event whose event_info is JSON holding cost_time and,
     * where present, extra data.
     */
    public class AdEventRelay implements OnAdEventListener {

        @Override
        public void onAdClicked(String source, String posid, HashMap extra) {
            callbackOnAdClicked(source, posid);
            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            // Time since the impression recorded by onAdShowed.
            eventInfoMap.put("cost_time", System.currentTimeMillis() - impTime + "");
            // Network-supplied extra entries are merged after cost_time, so an extra key named
            // cost_time replaces the computed value.
            if (extra != null && !extra.isEmpty()) {
                eventInfoMap.putAll(extra);
            }
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_clicked");
        }

        @Override
        public void onAdNoShow(String source, String posid, String errormsg) {
            callbackOnAdNoShow(source, posid, errormsg);
            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            // Measured from startLoadTime, unlike the other display events.
            eventInfoMap.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_no_show");
        }

        @Override
        public void onAdShowed(String source, String posid, HashMap extra) {
            // The listener receives null instead of extra; extra only goes into the tracked event.
            callbackOnAdShowed(source, posid, null);
            // Recorded after the callback; clicks and the close use it as their start time.
            impTime = System.currentTimeMillis();
            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            // Time between load success and impression.
            eventInfoMap.put("cost_time", System.currentTimeMillis() - loadSuccessTime + "");
            if (extra != null) {
                eventInfoMap.putAll(extra);
            }
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_impression");
        }

        @Override
        public void onClosed(String source, String posid) {
            // Cleared before the callback, so a load() issued from within it starts a fresh slot
            // walk instead of keeping the closed ad.
            mInterstitialAd = null;
            callbackOnClosed(source, posid);
            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            eventInfoMap.put("cost_time", System.currentTimeMillis() - impTime + "");
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_closed");
        }

        @Override
        public void onError(String source, String posid, Exception e) {
            // Captured before any retry, in case the retry reports toLoad, which resets
            // startLoadTime; the ad_error event below then still measures from the start of the
            // attempt that failed.
            long failedStartTime = startLoadTime;
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + e);
            // Cleared so the retry can store the next network's ad and so show does nothing in the
            // meantime.
            mInterstitialAd = null;
            // When more slots remain, it tracks event_ad_next_load and resumes the walk. If the
            // walk throws because every remaining slot failed to start, the listener gets the
            // original error e, not the walk's exception.
            if (hasNextSourceSlot()) {
                try {
                    HashMap<String, String> clkMap = new HashMap<>();
                    clkMap.put("posName", mPosId);
                    clkMap.put("adType", AD_TYPE);
                    clkMap.put("source", source);
                    clkMap.put("posId", posid);
                    clkMap.put("uuid", uuid);
                    HashMap<String, String> eventInfoMap = new HashMap<>();
                    eventInfoMap.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
                    eventInfoMap.put("error_msg", e.getLocalizedMessage());
                    clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
                    Tracker.trackWithParams(clkMap, "event_ad_next_load");
                    loadSourceAd();
                } catch (Exception e1) {
                    callbackOnError(source, posid, e);
                }
            } else {
                callbackOnError(source, posid, e);
            }

            // Tracked whether or not a retry was started, so one failure yields ad_error even when
            // another slot is being loaded.
            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            eventInfoMap.put("cost_time", System.currentTimeMillis() - failedStartTime + "");
            eventInfoMap.put("error_msg", e.getLocalizedMessage());
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_error");
        }

        @Override
        public void onLoadFail(String source, String posid, String errormsg) {
            // Same retry pattern as onError, carrying a message string and ending with
            // ad_failed_to_load timed from the attempt that failed.
            long failedStartTime = startLoadTime;
            mInterstitialAd = null;
            if (hasNextSourceSlot()) {
                try {
                    HashMap<String, String> clkMap = new HashMap<>();
                    clkMap.put("posName", mPosId);
                    clkMap.put("adType", AD_TYPE);
                    clkMap.put("source", source);
                    clkMap.put("posId", posid);
                    clkMap.put("uuid", uuid);
                    HashMap<String, String> eventInfoMap = new HashMap<>();
                    eventInfoMap.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
                    eventInfoMap.put("error_msg", errormsg);
                    clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
                    Tracker.trackWithParams(clkMap, "event_ad_next_load");
                    // A throw here means no slot could start loading; the listener then gets this
                    // network's errormsg.
                    loadSourceAd();
                } catch (Exception e1) {
                    callbackOnLoadFail(source, posid, errormsg);
                }
            } else {
                callbackOnLoadFail(source, posid, errormsg);
            }
            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            eventInfoMap.put("cost_time", System.currentTimeMillis() - failedStartTime + "");
            eventInfoMap.put("error_msg", errormsg);
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_failed_to_load");
        }

        @Override
        public void onLoadSuccess(String source, String posid, String extra) {
            // update receives the source of the slot held in mSourceSlot, not the source string
            // passed to this handler.
            callbackOnLoadSuccess(source, posid, extra);
            update(mSourceSlot.getSource());
            // Basis for the impression cost_time in onAdShowed.
            loadSuccessTime = System.currentTimeMillis();

            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posid);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            HashMap<String, String> eventInfoMap = new HashMap<>();
            // Measured from startLoadTime, which toLoad may have reset when the network reported
            // its load starting.
            eventInfoMap.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
            clkMap.put("event_info", GSONUtils.toJson(eventInfoMap));
            Tracker.trackWithParams(clkMap, "ad_loaded");
        }

        /**
         * Resets startLoadTime so ad_loaded and load failures measure from this network's start
         * rather than from the first load call.
         */
        @Override
        public void toLoad(String source, String posId) {
            callbackToLoad(source, posId);
            startLoadTime = System.currentTimeMillis();

            HashMap<String, String> clkMap = new HashMap<>();
            clkMap.put("posId", posId);
            clkMap.put("posName", mPosId);
            clkMap.put("source", source);
            clkMap.put("adType", AD_TYPE);
            clkMap.put("uuid", uuid);
            Tracker.trackWithParams(clkMap, "ad_to_load");
        }
    }
}
