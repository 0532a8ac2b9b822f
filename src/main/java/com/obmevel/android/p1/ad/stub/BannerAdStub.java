/*
 * Wraps several ad networks behind one banner interface: load picks source slots in order, builds
 * the matching network banner for each and falls back to the next slot when a network is
 * unsupported, fails to construct or later reports a failure. Each concrete ad gets a
 * BannerAdListener that forwards its events to the base class callbacks and sends a Tracker event.
 * Load, success, impression, click and close events record timestamps in shared fields, and later
 * events use them to compute cost_time. One uuid per load call ties all of that call's tracked
 * events together.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.view.ViewGroup;

import analytics.Tracker;

import com.obmevel.android.api.BannerAd;
import com.obmevel.android.api.OnAdEventListener;
import com.obmevel.android.p1.ad.apiad.ApiAdInit;
import com.obmevel.android.p1.ad.apiad.ApiBannerAd;
import com.obmevel.android.p1.ad.apiad.ApiNativeExpressAd;
import com.obmevel.android.p1.ad.applovin.AppLovinBannerAd;
import com.obmevel.android.p1.ad.applovin.AppLovinInit;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.csj.CsjBannerAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.facebook.FaceBookBannerAd;
import com.obmevel.android.p1.ad.facebook.FaceBookInit;
import com.obmevel.android.p1.ad.gdt.GdtBannerAd;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.google.GoogleBannerAd;
import com.obmevel.android.p1.ad.google.GoogleInit;
import com.obmevel.android.p1.ad.google.LayoutType;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.ad.pangle.PangleBannerAd;
import com.obmevel.android.p1.ad.pangle.PangleInit;
import com.obmevel.android.p1.ad.yandex.YandexBannerAd;
import com.obmevel.android.p1.ad.yandex.YandexInit;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.UUIDUtils;

import java.util.HashMap;

public class BannerAdStub extends BasicAdStub implements BannerAd {
    /**
     * Null until a slot has produced an ad, and reset to null by the failure callbacks; load only
     * starts a new slot search while it is null, and close and refresh do nothing while it is
     * null.
     */
    private BannerAd mBannerAd; // 实际广告请求对象

    /**
     * Slot of the attempt in progress; the failure log and onLoadSuccess read it.
     */
    private SourceSlot mSourceSlot;
    private ViewGroup mContainer;

    /**
     * -1 means no size was set; the size is forwarded only when width or height is positive, and
     * only to the GDT, CSJ and API_AD banners.
     */
    private int mSlotWidth = -1;
    private int mSlotHeight = -1;
    /**
     * Count from the last load call that started a slot search, passed to each network's load;
     * API_AD always loads 1.
     */
    private int mCnt = 1;
    /**
     * Epoch milliseconds used as the base for cost_time: startLoadTime for load results,
     * loadSuccessTime for impressions, impTime for clicks and closes. For example, loaded at 1000
     * and shown at 1350 gives an ad_impression cost_time of "350".
     */
    private long startLoadTime = 0;
    private long loadSuccessTime = 0;
    private long impTime = 0;
    /**
     * New for each load call that gets past the new-user check, so every event of that call
     * carries the same uuid.
     */
    private String uuid;
    protected boolean isNewUserProtect;

    private final String AD_TYPE = "banner";

    public BannerAdStub(Activity act) {
        super(act, "BannerAdStub");
    }

    @Override
    public void close() {
        if (mBannerAd != null) {
            mBannerAd.close();
        }
    }

    /**
     * Builds and starts the banner for one slot, matching the slot's source code against each
     * SourceEnum in turn. Returns null when the network is not supported, when creating,
     * configuring or loading the ad throws, or when the source is unknown; each case is logged,
     * and the null makes loadSourceAd try the next slot. The ensure...Inited calls sit outside the
     * try blocks, so anything they throw reaches the caller instead of moving on to the next slot.
     */
    private BannerAd loadNextSourceAd(SourceSlot sourceSlot) throws Exception {
        BannerAd bannerAd = null;

        if (SourceEnum.GDT.codeEquals(sourceSlot.getSource())) {
            if (GdtInit.support()) {
                ensureGdtAdInited();

                try {
                    GdtBannerAd ad = new GdtBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    // The assignment comes after load, so an exception thrown by load leaves
                    // bannerAd null and counts as a failed slot.
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load gdt ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load gdt ad failed(unsupported) ...");
            }
        } else if (SourceEnum.CSJ.codeEquals(sourceSlot.getSource())) {
            if (CsjInit.support()) {
                ensureCsjAdInited();

                try {
                    CsjBannerAd ad = new CsjBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load csj ad failed(unsupported) ...");
            }
        } else if (SourceEnum.GOOGLE.codeEquals(sourceSlot.getSource())) {
            if (GoogleInit.support()) {
                ensureGoogleAdInited();

                try {
                    GoogleBannerAd ad = new GoogleBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    // Only the Google and AppLovin banners are given the ad type from the base
                    // class.
                    ad.setAdType(mAdType);
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load csj ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load csj ad failed(unsupported) ...");
            }
        } else if (SourceEnum.FACEBOOK.codeEquals(sourceSlot.getSource())) {
            if (FaceBookInit.support()) {
                ensureFacebookAdInited();

                try {
                    FaceBookBannerAd ad = new FaceBookBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load facebook ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load facebook ad failed(unsupported) ...");
            }
        } else if (SourceEnum.PANGLE.codeEquals(sourceSlot.getSource())) {
            if (PangleInit.support()) {
                ensurePangleAdInited();

                try {
                    PangleBannerAd ad = new PangleBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load facebook ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load facebook ad failed(unsupported) ...");
            }
        } else if (SourceEnum.APP_LOVIN.codeEquals(sourceSlot.getSource())) {
            if (AppLovinInit.support()) {
                ensureAppLovinAdInited();

                try {
                    AppLovinBannerAd ad = new AppLovinBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    ad.setAdType(mAdType);
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load APP_LOVIN ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load APP_LOVIN ad failed(unsupported) ...");
            }

        } else if (SourceEnum.YANDEX.codeEquals(sourceSlot.getSource())) {
            if (YandexInit.support()) {
                ensureYandexInited();

                try {
                    YandexBannerAd ad = new YandexBannerAd(mActivity);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    ad.load(mCnt);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load AMAZON ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load AMAZON ad failed(unsupported) ...");
            }
        } else if (SourceEnum.API_AD.codeEquals(sourceSlot.getSource())) {
            // Unlike the other sources, no init call is made before building this ad.
            if (ApiAdInit.support()) {
                try {
                    // Falls back to the base class context when no activity is available.
                    ApiNativeExpressAd ad = new ApiNativeExpressAd(mActivity != null ? mActivity : mContext);
                    ad.setLayoutType(LayoutType.TYPE_BANNER_LIVETV);
                    ad.setContainerView(mContainer);
                    ad.setOnAdEventListener(new BannerAdListener());
                    ad.setSlotId(sourceSlot.getPosid());
                    if (mSlotWidth > 0 || mSlotHeight > 0) {
                        ad.setSlotViewSize(mSlotWidth, mSlotHeight);
                    }
                    ad.load(1);
                    bannerAd = ad;
                } catch (Throwable e) {
                    LOG.e(TAG, "load API_AD ad failed: slot=" + GSONUtils.toJsonSafe(sourceSlot) + ", e=" + e);
                }
            } else {
                LOG.e(TAG, "load API_AD ad failed(unsupported) ...");
            }
        } else {
            LOG.e(TAG, "load ad failed(unknown source): slot=" + GSONUtils.toJsonSafe(sourceSlot));
        }

        return bannerAd;
    }

    /**
     * Walks the slots until one yields a non-null ad, storing both the slot and the ad in fields.
     * It throws once nextSourceSlot returns null, which is how running out of slots reaches load's
     * caller or the catch blocks in the listener.
     */
    private void loadSourceAd() throws Exception {
        do {
            mSourceSlot = nextSourceSlot();
            if (mSourceSlot == null) {
                throw new Exception("no suitable source slot");
            }
        } while ((mBannerAd = loadNextSourceAd(mSourceSlot)) == null);
    }

    @Override
    public synchronized void load(int cnt) throws Exception {
        if (isNewUserProtect) {
            return;
        }
        uuid = UUIDUtils.getAsString();
        HashMap<String, String> param = new HashMap<>();
        param.put("posName", mPosId);
        param.put("adType", AD_TYPE);
        param.put("uuid", uuid);
        Tracker.trackWithParams(param, "ad_start");
        startLoadTime = System.currentTimeMillis();
        if (mBannerAd == null) { // 未初始化
            // The slot list is reset before the count and the search, so the search starts from
            // the first slot.
            initSourceSlots();
            mCnt = cnt;
            loadSourceAd();
        }
    }

    @Override
    public void refresh() {
        if (mBannerAd != null) {
            mBannerAd.refresh();
        }
    }

    @Override
    public void setContainerView(ViewGroup view) {
        mContainer = view;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
        mSlotWidth = width;
        mSlotHeight = height;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
        this.isNewUserProtect = isNewUserProtect;
    }


    /**
     * A new instance is attached to each concrete ad, but all of them share the outer fields, so
     * events from an earlier attempt update the same uuid and timestamps. Each handler calls the
     * base class callback and then builds a Tracker event with posId, posName, source, adType and
     * uuid plus a JSON event_info.
     */
    public class BannerAdListener implements OnAdEventListener {
        @Override
        public void onAdClicked(String source, String posId, HashMap<String, String> extras) {
            callbackOnAdClicked(source, posId);
            HashMap<String, String> event=new HashMap<>();
            event.put("posId",posId);
            event.put("posName",mPosId);
            event.put("source",source);
            event.put("adType",AD_TYPE);
            event.put("uuid",uuid);

            HashMap<String, Object> event_info=new HashMap<>();
            event_info.put("cost_time",((System.currentTimeMillis()-impTime)+""));
            if(extras!=null&&!extras.isEmpty()) {
                event_info.putAll(extras);
            }
            event.put("event_info",GSONUtils.toJson(event_info));
            Tracker.trackWithParams(event, "ad_clicked");
        }

        @Override
        public void onAdNoShow(String source, String posId, String reason) {
            callbackOnAdNoShow(source, posId, reason);
            HashMap<String, String> event=new HashMap<>();
            event.put("posId",posId);
            event.put("posName",mPosId);
            event.put("source",source);
            event.put("adType",AD_TYPE);
            event.put("uuid",uuid);

            HashMap<String, String> event_info=new HashMap<>();
            event_info.put("cost_time",((System.currentTimeMillis()-startLoadTime)+""));
            event.put("event_info",GSONUtils.toJson(event_info));

            Tracker.trackWithParams(event, "ad_no_show");

        }

        @Override
        public void onAdShowed(String source, String posId, HashMap<String, String> extras) {
            callbackOnAdShowed(source, posId, extras);
            impTime = System.currentTimeMillis();
            HashMap<String, String> event=new HashMap<>();
            event.put("posId",posId);
            event.put("posName",mPosId);
            event.put("source",source);
            event.put("adType",AD_TYPE);
            event.put("uuid",uuid);

            HashMap<String, Object> event_info=new HashMap<>();
            event_info.put("cost_time",((System.currentTimeMillis()-loadSuccessTime)+""));
            if(extras!=null) {
                event_info.putAll(extras);
            }
            event.put("event_info",GSONUtils.toJson(event_info));
            Tracker.trackWithParams(event, "ad_impression");
        }

        @Override
        public void onClosed(String source, String posId) {
            callbackOnClosed(source, posId);
            HashMap<String, String> event=new HashMap<>();
            event.put("posId",posId);
            event.put("posName",mPosId);
            event.put("source",source);
            event.put("adType",AD_TYPE);
            event.put("uuid",uuid);

            HashMap<String, String> event_info=new HashMap<>();
            event_info.put("cost_time",((System.currentTimeMillis()-impTime)+""));
            event.put("event_info",GSONUtils.toJson(event_info));
            Tracker.trackWithParams(event, "ad_closed");
        }

        @Override
        public void onError(String source, String posId, Exception exception) {
            // Saved before loadSourceAd runs, in case a toLoad callback from the next attempt
            // resets startLoadTime; the final ad_error then still times the failed attempt.
            long failedStartTime = startLoadTime;
            // Cleared so close and refresh skip the failed ad and a later load call can start a
            // fresh search.
            mBannerAd = null;
            LOG.e(TAG, "load ad failed: slot=" + GSONUtils.toJsonSafe(mSourceSlot) + ", e=" + exception);

            // 处理下一个 source slot
            if (hasNextSourceSlot()) {
                try {
                    HashMap<String, String> event=new HashMap<>();

                    event.put("posName",mPosId);
                    event.put("adType",AD_TYPE);
                    event.put("source",source);
                    event.put("posId",posId);
                    event.put("uuid",uuid);
                    HashMap<String, String> event_info=new HashMap<>();
                    event_info.put("cost_time",(System.currentTimeMillis()-startLoadTime)+"");
                    event_info.put("error_msg",exception.getLocalizedMessage());
                    event.put("event_info",GSONUtils.toJson(event_info));


                    Tracker.trackWithParams(event, "event_ad_next_load");

                    loadSourceAd();
                } catch (Exception e) {
                    // Reached when loadSourceAd runs out of slots; the caller sees the original
                    // network exception, not the "no suitable source slot" one.
                    callbackOnError(source, posId, exception);
                }
            } else {
                callbackOnError(source, posId, exception);
            }

            HashMap<String, String> event=new HashMap<>();
            event.put("posId",posId);
            event.put("posName",mPosId);
            event.put("source",source);
            event.put("adType",AD_TYPE);
            event.put("uuid",uuid);

            HashMap<String, String> event_info=new HashMap<>();
            event_info.put("cost_time",(System.currentTimeMillis()-failedStartTime)+"");
            event_info.put("error_msg",exception.getLocalizedMessage());
            event.put("event_info",GSONUtils.toJson(event_info));

            Tracker.trackWithParams(event, "ad_error");
        }

        @Override
        public void onLoadFail(String source, String posId, String reason) {
            long failedStartTime = startLoadTime;
            mBannerAd = null;
            // For example, with slots [A, B] and A failing, event_ad_next_load is sent and B is
            // tried; if B also fails, no slot is left, so onLoadFail goes out.
            if (hasNextSourceSlot()) {
                try {


                    HashMap<String, String> event=new HashMap<>();

                    event.put("posName",mPosId);
                    event.put("adType",AD_TYPE);
                    event.put("source",source);
                    event.put("posId",posId);
                    event.put("uuid",uuid);
                    HashMap<String, String> event_info=new HashMap<>();
                    event_info.put("cost_time",(System.currentTimeMillis()-startLoadTime)+"");
                    event_info.put("error_msg",reason);
                    event.put("event_info",GSONUtils.toJson(event_info));


                    Tracker.trackWithParams(event, "event_ad_next_load");

                    loadSourceAd();
                } catch (Exception e) {
                    callbackOnLoadFail(source, posId, reason);
                }
            } else {
                callbackOnLoadFail(source, posId, reason);
            }

            HashMap<String, String> event = new HashMap<>();
            event.put("posId", posId);
            event.put("posName", mPosId);
            event.put("source", source);
            event.put("adType", AD_TYPE);
            event.put("uuid", uuid);

            HashMap<String, String> event_info = new HashMap<>();
            event_info.put("cost_time", (System.currentTimeMillis() - failedStartTime) + "");
            event_info.put("error_msg", reason);
            event.put("event_info", GSONUtils.toJson(event_info));

            Tracker.trackWithParams(event, "ad_failed_to_load");
        }

        @Override
        public void onLoadSuccess(String source, String posId, String reason) {
            callbackOnLoadSuccess(source, posId, reason);
            update(mSourceSlot.getSource());
            // The impression cost is measured from this point.
            loadSuccessTime = System.currentTimeMillis();
            HashMap<String, String> event = new HashMap<>();
            event.put("posId", posId);
            event.put("posName", mPosId);
            event.put("source", source);
            event.put("adType", AD_TYPE);
            event.put("uuid", uuid);

            HashMap<String, String> event_info = new HashMap<>();
            event_info.put("cost_time", (System.currentTimeMillis() - startLoadTime) + "");
            event.put("event_info", GSONUtils.toJson(event_info));
            Tracker.trackWithParams(event, "ad_loaded");
        }

        @Override
        public void toLoad(String source, String posId) {
            callbackToLoad(source, posId);
            startLoadTime = System.currentTimeMillis();
            HashMap<String, String> event = new HashMap<>();
            event.put("posId", posId);
            event.put("posName", mPosId);
            event.put("source", source);
            event.put("adType", AD_TYPE);
            event.put("uuid", uuid);
            Tracker.trackWithParams(event, "ad_to_load");
        }
    }

}
