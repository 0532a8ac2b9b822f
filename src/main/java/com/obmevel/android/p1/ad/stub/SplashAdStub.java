/*
 * Loads a splash ad by trying a list of ad-network source slots in order until one of them yields
 * an ad, then reports each stage of the ad's life to the caller and to analytics. load() starts a
 * new session and calls loadSourceAd, which takes slots from nextSourceSlot one at a time and
 * hands each to loadNextSourceAd. loadNextSourceAd builds, configures and starts the
 * network-specific ad, passing it a fresh AdEventReporter. The reporter forwards callbacks to the
 * base class's callback methods and sends tracking events, and on a failure or error it moves on
 * to the next slot. A session counter makes reporters from an abandoned attempt ignore their own
 * late callbacks, and shared timestamps supply the cost_time of each tracked event.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import analytics.Tracker;

import com.obmevel.android.api.LoadSplashAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.api.SplashAd;
import com.obmevel.android.p1.ad.apiad.ApiAdInit;
import com.obmevel.android.p1.ad.apiad.ApiNativeExpressAd;
import com.obmevel.android.p1.ad.apiad.ApiSplashAd;
import com.obmevel.android.p1.ad.applovin.AppLovinInit;
import com.obmevel.android.p1.ad.applovin.AppLovinSplashAd;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.csj.CsjSplashAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gdt.GdtNativeUnifiedFullAD2;
import com.obmevel.android.p1.ad.gdt.GdtSplashAd;
import com.obmevel.android.p1.ad.google.GoogleInit;
import com.obmevel.android.p1.ad.google.GoogleSplashAd;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.ad.pangle.PangleInit;
import com.obmevel.android.p1.ad.pangle.PangleSplashAd;
import com.obmevel.android.p1.ad.yandex.YandexInit;
import com.obmevel.android.p1.ad.yandex.YandexSplashAd;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UUIDUtils;

import java.util.HashMap;

/**
 * Fields such as mPosId, mActivity, mContext, mAdType and TAG, and slot iteration through
 * initSourceSlots, nextSourceSlot and hasNextSourceSlot, are not declared here and come from
 * BasicAdStub.
 */
public class SplashAdStub extends BasicAdStub implements LoadSplashAd {

    public SplashAdStub(Activity activity) {
        super(activity, "SplashAdStub");
    }
    /**
     * Incremented once at the start of each loadSourceAd call. Every reporter built during that
     * call copies the value, so advancing to another slot after a callback makes the earlier
     * reporters obsolete.
     */
    private long currentSessionId = 0;
    /**
     * Set both by load() and by each toLoad callback. It therefore marks the start of whichever
     * source most recently began loading, and it is the base for load-stage cost_time values.
     */
    private long startLoadTime = 0;
    /**
     * Set on onLoadSuccess; it is the base for cost_time in the impression and no-show events.
     */
    private long loadSuccessTime = 0;
    /**
     * Set on onAdShowed; it is the base for cost_time in the closed and clicked events.
     */
    private long impTime = 0;
    /**
     * While true, load() returns at once, with no tracking and no loading.
     */
    protected boolean isNewUserProtect;
    private ViewGroup mContainer;
    private TextView mSkipView;
    /**
     * Generated fresh on every load() call and attached to every tracked event, so all events from
     * one load attempt share one uuid.
     */
    private String uuid;
    /**
     * The slot currently being loaded. After loadSourceAd succeeds, it is the slot that produced
     * mSplashAd.
     */
    private SourceSlot mSourceSlot;
    /**
     * Non-null after a slot yields an ad, which makes load() skip loading. Failure and error
     * callbacks reset it to null.
     */
    private SplashAd mSplashAd;
    /**
     * Passed to the GDT_UNIFIED and API_AD ads only when at least one dimension is positive.
     */
    private int mSlotWidth;
    private int mSlotHeight;

    /**
     * Listener given to each network ad. Every callback first drops itself if its session is
     * stale. It then forwards to the matching base-class callback and tracks an event tagged with
     * posId, posName, source, adType "splash" and uuid.
     */
    public class AdEventReporter implements OnAdEventListener {
        // Session this listener was created in; callbacks from older sessions are dropped.
        public final long sessionId = currentSessionId;

        public AdEventReporter() {
        }

        @Override
        public void toLoad(String source, String posId) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== toLoad回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId);
            
            // Resets the load clock for this source, so a later ad_loaded cost_time measures only
            // this source's load and not the time spent on earlier failed slots.
            startLoadTime = System.currentTimeMillis();
            callbackToLoad(source, posId);
            
            HashMap<String, String> map = new HashMap<>();
            map.put("posId", posId);
            map.put("posName", mPosId);
            map.put("source", source);
            map.put("adType", "splash");
            map.put("uuid", uuid);
            Tracker.trackWithParams(map, "ad_to_load");
        }

        @Override
        public void onLoadSuccess(String source, String posId, String adType) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== onLoadSuccess回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId + ", 广告类型: " + adType);
            
            callbackOnLoadSuccess(source, posId, adType);
            // Passes the source of the slot that just loaded to the base class's update method.
            SplashAdStub.this.update(mSourceSlot.getSource());
            
            // Recorded after the caller has been notified, so the impression cost_time excludes
            // the time spent in callbackOnLoadSuccess.
            loadSuccessTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<>();
            map.put("posId", posId);
            map.put("posName", mPosId);
            map.put("source", source);
            map.put("adType", "splash");
            map.put("uuid", uuid);
            
            HashMap<String, String> eventInfo = new HashMap<>();
            // For example, a toLoad at 1000 ms and a success at 1350 ms yield cost_time "350",
            // sent inside the JSON string under event_info.
            eventInfo.put("cost_time", (System.currentTimeMillis() - startLoadTime) + "");
            map.put("event_info", GSONUtils.toJson(eventInfo));
            
            Tracker.trackWithParams(map, "ad_loaded");
        }

        @Override
        public void onLoadFail(String source, String posId, String msg) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== onLoadFail回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId + ", 原因: " + msg);
            
            // Captured before any switch, because the toLoad of the next source may overwrite
            // startLoadTime during loadSourceAd.
            long failedStartTime = startLoadTime;
            // Clears the failed ad so that a later load() call runs initSourceSlots and loads
            // again instead of returning early.
            mSplashAd = null;
            // The caller hears of the failure only when no slots remain. Otherwise the failure is
            // absorbed and the waterfall continues.
            if (!hasNextSourceSlot()) {
                LOG.i(TAG, "没有下一个广告源，通知开屏关闭");
                callbackOnLoadFail(source, posId, msg);
            } else {
                LOG.i(TAG, "有下一个广告源，准备切换");
                try {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("posName", mPosId);
                    eventMap.put("adType", "splash");
                    eventMap.put("source", source);
                    eventMap.put("posId", posId);
                    eventMap.put("uuid", uuid);
                    
                    HashMap<String, String> eventInfo = new HashMap<>();
                    eventInfo.put("cost_time", (System.currentTimeMillis() - startLoadTime) + "");
                    eventInfo.put("error_msg", msg);
                    eventMap.put("event_info", GSONUtils.toJson(eventInfo));
                    // Tracked before the switch, so its cost_time uses the startLoadTime of the
                    // failing source.
                    Tracker.trackWithParams(eventMap, "event_ad_next_load");

                    LOG.i(TAG, "开始加载下一个广告源");
                    // Starts a new session, so any further callback from this reporter (and from
                    // any reporter of the earlier session) is dropped.
                    loadSourceAd();
                } catch (Exception e) {
                    LOG.e(TAG, "加载下一个广告源失败: " + e.getMessage());
                    callbackOnLoadFail(source, posId, msg);
                }
            }
            
            // This runs after any switch above. If the next source fires toLoad during
            // loadSourceAd, startLoadTime already belongs to that source, so cost_time is
            // measured from the start time captured before the switch.
            HashMap<String, String> map = new HashMap<>();
            map.put("posId", posId);
            map.put("posName", mPosId);
            map.put("source", source);
            map.put("adType", "splash");
            map.put("uuid", uuid);
            
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("cost_time", (System.currentTimeMillis() - failedStartTime) + "");
            eventInfo.put("error_msg", msg);
            map.put("event_info", GSONUtils.toJson(eventInfo));
            
            Tracker.trackWithParams(map, "ad_failed_to_load");
        }

        @Override
        public void onAdShowed(String source, String posId, HashMap extraInfo) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== onAdShowed回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId);
            
            callbackOnAdShowed(source, posId, extraInfo);
            // Set after the caller is notified, so later close and click durations are counted
            // from the end of callbackOnAdShowed.
            impTime = System.currentTimeMillis();
            HashMap<String, String> map = new HashMap<>();
            map.put("posId", posId);
            map.put("posName", mPosId);
            map.put("source", source);
            map.put("adType", "splash");
            map.put("uuid", uuid);
            
            HashMap<String, String> eventInfo = new HashMap<>();
            // Measures the time from load success to impression. If onLoadSuccess never fired for
            // this load, loadSuccessTime holds an older value or 0.
            eventInfo.put("cost_time", (System.currentTimeMillis() - loadSuccessTime) + "");
            // extraInfo is merged after cost_time, so an extraInfo entry with the key "cost_time"
            // replaces the computed one.
            if (extraInfo != null && !extraInfo.isEmpty()) {
                eventInfo.putAll(extraInfo);
            }
            map.put("event_info", GSONUtils.toJson(eventInfo));
            
            Tracker.trackWithParams(map, "ad_impression");
        }

        @Override
        public void onAdNoShow(String source, String posId, String msg) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== onAdNoShow回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId + ", 原因: " + msg);
            
            callbackOnAdNoShow(source, posId, msg);
            HashMap<String, String> map = new HashMap<>();
            map.put("posId", posId);
            map.put("posName", mPosId);
            map.put("source", source);
            map.put("adType", "splash");
            map.put("uuid", uuid);
            
            HashMap<String, String> eventInfo = new HashMap<>();
            // Time from load success until the network reported that the ad will not show, sent
            // with the network's reason.
            eventInfo.put("cost_time", (System.currentTimeMillis() - loadSuccessTime) + "");
            eventInfo.put("reason", msg);
            map.put("event_info", GSONUtils.toJson(eventInfo));
            
            Tracker.trackWithParams(map, "ad_no_show");
        }

        @Override
        public void onClosed(String source, String posId) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== onClosed回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId);
            
            callbackOnClosed(source, posId);
            HashMap<String, String> logMap = new HashMap<>();
            logMap.put("posId", posId);
            logMap.put("posName", mPosId);
            logMap.put("source", source);
            logMap.put("adType", "splash");
            logMap.put("uuid", uuid);
            HashMap<String, String> eventInfo = new HashMap<>();
            // Dwell time from impression to close. For example, shown at 5000 ms and closed at
            // 9200 ms gives "4200".
            eventInfo.put("cost_time", (System.currentTimeMillis() - impTime) + "");
            logMap.put("event_info", GSONUtils.toJson(eventInfo));
            Tracker.trackWithParams(logMap,"ad_closed");
        }

        @Override
        public void onAdClicked(String source, String posId, HashMap extraInfo) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            
            LOG.i(TAG, "=== onAdClicked回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId);
            
            callbackOnAdClicked(source, posId);
            HashMap<String, String> logMap = new HashMap<>();
            logMap.put("posId", posId);
            logMap.put("posName", mPosId);
            logMap.put("source", source);
            logMap.put("adType", "splash");
            logMap.put("uuid", uuid);
            HashMap<String, String> eventInfo = new HashMap<>();
            // Here extraInfo is merged before cost_time, the reverse of onAdShowed, so the
            // computed click delay always wins over an extraInfo "cost_time" key.
            if(extraInfo != null && !extraInfo.isEmpty()){
                eventInfo.putAll(extraInfo);
            }
            eventInfo.put("cost_time", (System.currentTimeMillis() - impTime) + "");
            logMap.put("event_info", GSONUtils.toJson(eventInfo));
            Tracker.trackWithParams(logMap,"ad_clicked");
        }

        @Override
        public void onError(String source, String posId, Exception e) {
            if (isObsoleteSession(sessionId)) {
                return;
            }
            // As in onLoadFail, the start time is kept before any switch, and mSplashAd is cleared
            // so that load() can reload later.
            long failedStartTime = startLoadTime;
            mSplashAd = null;
            
            LOG.i(TAG, "=== onError回调 ===");
            LOG.i(TAG, "源: " + source + ", posId: " + posId + ", 错误: " + e.getMessage());
            
            // Logs the full slot as JSON through toJsonSafe alongside the exception.
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + e);

            // The caller gets callbackOnError only when no slots remain or when switching throws.
            // Otherwise the error only triggers the next slot.
            if (!hasNextSourceSlot()) {
                LOG.i(TAG, "没有下一个广告源，通知开屏关闭");
                callbackOnError(source, posId, e);
            } else {
                LOG.i(TAG, "有下一个广告源，准备切换");
                try {
                    HashMap<String, String> eventMap = new HashMap<>();
                    eventMap.put("posName", mPosId);
                    eventMap.put("adType", "splash");
                    eventMap.put("source", source);
                    eventMap.put("posId", posId);
                    eventMap.put("uuid", uuid);
                    
                    HashMap<String, String> eventInfo = new HashMap<>();
                    // Computed before loadSourceAd runs, so it still equals the time since
                    // failedStartTime.
                    eventInfo.put("cost_time", System.currentTimeMillis() - startLoadTime + "");
                    eventInfo.put("error_msg", e.getLocalizedMessage());
                    eventMap.put("event_info", GSONUtils.toJson(eventInfo));
                    Tracker.trackWithParams(eventMap, "event_ad_next_load");
                    
                    LOG.i(TAG, "开始加载下一个广告源");
                    loadSourceAd();
                } catch (Exception ex) {
                    LOG.e(TAG, "加载下一个广告源失败: " + ex.getMessage());
                    callbackOnError(source, posId, e);
                }
            }
            
            // ad_error is always tracked for this source, whether or not a switch happened. Its
            // cost_time comes from the start time captured before the switch.
            HashMap<String, String> map = new HashMap<>();
            map.put("posId", posId);
            map.put("posName", mPosId);
            map.put("source", source);
            map.put("adType", "splash");
            map.put("uuid", uuid);
            
            HashMap<String, String> eventInfo = new HashMap<>();
            eventInfo.put("cost_time", (System.currentTimeMillis() - failedStartTime) + "");
            eventInfo.put("error_msg", e.getLocalizedMessage());
            map.put("event_info", GSONUtils.toJson(eventInfo));
            
            Tracker.trackWithParams(map, "ad_error");
        }
    }

    /**
     * Compares a reporter's saved session with the live counter. A mismatch means the reporter
     * belongs to an earlier loadSourceAd call, and the mismatch is logged with both ids.
     */
    private boolean isObsoleteSession(long sessionId) {
        boolean obsolete = sessionId != currentSessionId;
        if (obsolete) {
            LOG.i(TAG, "丢弃过期回调，回调会话=" + sessionId + ", 当前会话=" + currentSessionId);
        }
        return obsolete;
    }

    /**
     * Matches the slot's source code against each SourceEnum entry. For a supported network it
     * initializes the SDK, builds the ad with the container, skip view, listener and slot id, and
     * starts loading. Any return of null (unsupported network, unknown source or a caught
     * Throwable) tells loadSourceAd to try the next slot.
     */
    private SplashAd loadNextSourceAd(SourceSlot sourceSlot) throws Exception {
        LOG.i(TAG, "=== 开始加载广告: " + sourceSlot.getSource() + " ===");
        
        if (SourceEnum.GDT.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载GDT广告");
            // support() gates each network. When it is false, the branch only logs and falls
            // through to return null.
            if (GdtInit.support()) {
                // Called outside the try block, so anything it throws is not caught by this
                // branch.
                ensureGdtAdInited();
                try {
                    GdtSplashAd ad = new GdtSplashAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setSkipView(mSkipView);
                    ad.setOnAdEventListener(new AdEventReporter());
                    ad.setSlotId(sourceSlot.getPosid());
                    
                    LOG.i(TAG, "GDT广告配置完成，开始加载");
                    ad.load();
                    LOG.i(TAG, "GDT广告加载完成");
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
            }
        } else if (SourceEnum.GDT_UNIFIED.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载GDT_UNIFIED广告");
            if (GdtInit.support()) {
                ensureGdtAdInited();
                try {
                    // Uses the Activity when there is one and otherwise falls back to mContext.
                    GdtNativeUnifiedFullAD2 unifiedAd = new GdtNativeUnifiedFullAD2(mActivity != null ? mActivity:mContext);
                    unifiedAd.setContainerView(mContainer);
                    unifiedAd.setOnAdEventListener(new AdEventReporter());
                    unifiedAd.setSlotId(sourceSlot.getPosid());
                    // Skips the size call when both dimensions are 0 or negative.
                    if(mSlotWidth > 0 || mSlotHeight > 0){
                        unifiedAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    
                    LOG.i(TAG, "GDT_UNIFIED广告配置完成，开始加载");
                    unifiedAd.load(1);
                    LOG.i(TAG, "GDT_UNIFIED广告加载完成");
                    // The unified ad renders into the container itself; a GdtSplashAd marks the slot as loaded.
                    return new GdtSplashAd(mActivity);
                } catch (Throwable e) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
            }
        } else if (SourceEnum.CSJ.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载CSJ广告");
            if(CsjInit.support()) {
                ensureCsjAdInited();
                try {
                    CsjSplashAd ad = new CsjSplashAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setSkipView(mSkipView);
                    ad.setOnAdEventListener(new AdEventReporter());
                    ad.setSlotId(sourceSlot.getPosid());
                    
                    LOG.i(TAG, "CSJ广告配置完成，开始加载");
                    ad.load();
                    LOG.i(TAG, "CSJ广告加载完成");
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e, e);
                }
            }else{
                LOG.e(TAG, "load csj ad failed(unsupported) ...");
            }
        } else if (SourceEnum.GOOGLE.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载GOOGLE广告");
            if(GoogleInit.support()) {
                ensureGoogleAdInited();
                try {
                    GoogleSplashAd ad = new GoogleSplashAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setSkipView(mSkipView);
                    ad.setAdType(mAdType);
                    // The request timeout comes from the slot's extra.reqTime and is set only when
                    // extra is present. Otherwise the ad keeps its own default.
                    if(sourceSlot.extra != null) {
                        ad.setAdTimeOut(sourceSlot.extra.reqTime);
                    }
                    ad.setOnAdEventListener(new AdEventReporter());
                    ad.setSlotId(sourceSlot.getPosid());
                    
                    LOG.i(TAG, "GOOGLE广告配置完成，开始加载");
                    ad.load();
                    LOG.i(TAG, "GOOGLE广告加载完成");
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load google ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e, e);
                }
            }else{
                LOG.e(TAG, "load google ad failed(unsupported) ...");
            }
        }else if (SourceEnum.PANGLE.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载PANGLE广告");
            if(PangleInit.support()) {
                ensurePangleAdInited();
                try {
                    PangleSplashAd ad = new PangleSplashAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setSkipView(mSkipView);
                    ad.setAdType(mAdType);
                    if(sourceSlot.extra != null) {
                        ad.setAdTimeOut(sourceSlot.extra.reqTime);
                    }
                    ad.setOnAdEventListener(new AdEventReporter());
                    ad.setSlotId(sourceSlot.getPosid());

                    LOG.i(TAG, "PANGLE广告配置完成，开始加载");
                    ad.load();
                    LOG.i(TAG, "PANGLE广告加载完成");
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load PANGLE ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e, e);
                }
            }else{
                LOG.e(TAG, "load PANGLE ad failed(unsupported) ...");
            }
        }else if (SourceEnum.YANDEX.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载YANDEX广告");
            if (YandexInit.support()) {
                ensureYandexInited();
                try {
                    YandexSplashAd ad = new YandexSplashAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setSkipView(mSkipView);
                    ad.setAdType(mAdType);
                    if (sourceSlot.extra != null) {
                        ad.setAdTimeOut(sourceSlot.extra.reqTime);
                    }
                    ad.setOnAdEventListener(new AdEventReporter());
                    ad.setSlotId(sourceSlot.getPosid());

                    LOG.i(TAG, "YANDEX广告配置完成，开始加载");
                    ad.load();
                    LOG.i(TAG, "YANDEX广告加载完成");
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load YANDEX ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e, e);
                }
            } else {
                LOG.e(TAG, "load YANDEX ad failed(unsupported) ...");
            }
        }else if (SourceEnum.APP_LOVIN.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载APP_LOVIN广告");
            if (AppLovinInit.support()) {
                ensureAppLovinAdInited();
                try {
                    AppLovinSplashAd ad = new AppLovinSplashAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setSkipView(mSkipView);
                    ad.setAdType(mAdType);
                    if (sourceSlot.extra != null) {
                        ad.setAdTimeOut(sourceSlot.extra.reqTime);
                    }
                    ad.setOnAdEventListener(new AdEventReporter());
                    ad.setSlotId(sourceSlot.getPosid());

                    LOG.i(TAG, "APP_LOVIN广告配置完成，开始加载");
                    ad.load();
                    LOG.i(TAG, "APP_LOVIN广告加载完成");
                    return ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load APP_LOVIN ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e, e);
                }
            } else {
                LOG.e(TAG, "load APP_LOVIN ad failed(unsupported) ...");
            }
        }else if (SourceEnum.API_AD.codeEquals(sourceSlot.getSource())) {
            LOG.i(TAG, "加载API_AD广告");
            if (ApiAdInit.support()) {
                try {
                    // Like the GDT_UNIFIED branch, this falls back to mContext when mActivity is
                    // null.
                    ApiNativeExpressAd apiAd = new ApiNativeExpressAd(mActivity != null ? mActivity:mContext);
                    apiAd.setLayoutType(LayoutType.TYPE_INIT_LIST);
                    apiAd.setContainerView(mContainer);
                    apiAd.setOnAdEventListener(new AdEventReporter());
                    apiAd.setSlotId(sourceSlot.getPosid());
                    if (sourceSlot.extra != null) {
                        apiAd.setAdTimeOut(sourceSlot.extra.reqTime);
                    }
                    // Same size rule as the GDT_UNIFIED branch: at least one positive dimension is
                    // needed.
                    if(mSlotWidth > 0 || mSlotHeight > 0){
                        apiAd.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }

                    LOG.i(TAG, "API_AD广告配置完成，开始加载");
                    apiAd.load(1);
                    LOG.i(TAG, "API_AD广告加载完成");
                    // Like the GDT_UNIFIED branch, the ad does the rendering. The new
                    // ApiSplashAd only gives the loop a non-null result; it has no listener or
                    // slot set.
                    return new ApiSplashAd(mActivity);
                } catch (Throwable e) {
                    LOG.e(TAG, "load API_AD ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e, e);
                }
            }else{
                LOG.e(TAG, "load API_AD ad failed(unsupported) ...");
            }
        }else {
            LOG.e(TAG, "load  ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(sourceSlot));
        }
        
        LOG.i(TAG, "广告加载失败: " + sourceSlot.getSource());
        return null;
    }

    /**
     * Runs the waterfall for one session. It stops at the first slot whose load returns an ad,
     * leaving mSourceSlot and mSplashAd set, and throws once nextSourceSlot returns null. Slots
     * already consumed are not revisited, so a retry from a callback continues where the cursor
     * stopped.
     */
    private void loadSourceAd() throws Exception {
        LOG.i(TAG, "=== 开始加载广告源 ===");
        // Incremented before the loop, so every reporter created in this call, for any slot it
        // tries, carries the new session id.
        currentSessionId++;
        LOG.i(TAG, "会话标记: " + currentSessionId);
        
        while ((mSourceSlot = nextSourceSlot()) != null) {
            LOG.i(TAG, "准备加载广告源: " + mSourceSlot.getSource() + ", posId: " + mSourceSlot.getPosid());
            mSplashAd = loadNextSourceAd(mSourceSlot);
            if (mSplashAd != null) {
                LOG.i(TAG, "广告源加载成功: " + mSourceSlot.getSource() + ", 广告实例: " + mSplashAd.getClass().getSimpleName());
                return;
            }
            LOG.i(TAG, "广告源加载失败: " + mSourceSlot.getSource() + ", 尝试下一个源");
        }
        // Reached when no remaining slot gives an ad. mSourceSlot is null at this point, because
        // the loop condition assigned that null.
        throw new Exception("no suitable source slot");
    }

    @Override
    public synchronized void load() throws Exception {
        if(isNewUserProtect){
            return;
        }
        // Clears state kept by SplashEventManager before a new attempt begins.
        SplashEventManager.getInstance().clearSplashEvent();
        // Gives the first source's failure events a start time even if that network never sends
        // toLoad.
        startLoadTime = System.currentTimeMillis();
        uuid = UUIDUtils.getAsString();
        HashMap<String, String> map = new HashMap<>();
        map.put("posName", mPosId);
        map.put("adType", "splash");
        map.put("uuid", uuid);
        Tracker.trackWithParams(map, "ad_start");
        // When an ad is already held, this call only tracks ad_start under a new uuid. The slot
        // list is not reset and no new load is started.
        if(mSplashAd == null) {
            initSourceSlots();
            loadSourceAd();
        }
    }
    
    @Override
    public void setContainerView(ViewGroup viewGroup) {
        // Read when each network ad is built, so it must be set before load(). A later change does
        // not reach ads that were already built.
        mContainer = viewGroup;
    }

    @Override
    public void setNewUserProtect(boolean newUserProtect) {
        // Takes effect on the next load() call. It does not stop a load that is already running.
        isNewUserProtect = newUserProtect;
    }

    @Override
    public void setSkipView(TextView skipView) {
        // Like the container, the skip view is passed to a network ad only when that ad is built,
        // and the GDT_UNIFIED and API_AD branches never pass it.
        mSkipView = skipView;
    }
}
