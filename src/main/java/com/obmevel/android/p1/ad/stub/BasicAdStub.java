/*
 * Holds one placement's media configuration and a queue of candidate source slots, and starts each
 * ad provider's SDK the first time it is needed. setMediaSlot must run before any app id lookup or
 * initSourceSlots, because both read mMediaSlot. initSourceSlots fills the queue once from the
 * slot whose id equals mPosId, filtered by the SourceChecker with an ad type taken from the
 * concrete subclass. Subclasses then drain the queue with hasNextSourceSlot and nextSourceSlot.
 * All queue methods lock this instance, so a reload started from a callback and one started by a
 * caller cannot interleave.
 */
package com.obmevel.android.p1.ad.stub;

import android.app.Activity;
import android.content.Context;

import com.obmevel.android.p1.ad.applovin.AppLovinInit;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.csj.CsjInit;
import com.obmevel.android.p1.ad.facebook.FaceBookInit;
import com.obmevel.android.p1.ad.gdt.GdtInit;
import com.obmevel.android.p1.ad.gmd.GmaInit;
import com.obmevel.android.p1.ad.google.GoogleInit;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.model.Slot;
import com.obmevel.android.p1.ad.model.Source;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.ad.pangle.PangleInit;
import com.obmevel.android.p1.ad.slot.SourceChecker;
import com.obmevel.android.p1.ad.yandex.YandexInit;
import com.obmevel.android.p1.common.utils.ObjUtils;
import com.obmevel.android.p1.common.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BasicAdStub extends BasicAd {

    CountDownLatch        countDownLatch  = null;
    /**
     * Set by setMediaSlot and read by every app id and slot lookup, none of which checks it for
     * null.
     */
    private MediaSlot     mMediaSlot;
    /**
     * Queue of slots still to try: null until the first initSourceSlots, and shortened from the
     * front by nextSourceSlot.
     */
    List<SourceSlot>      mSourceSlots;

    public BasicAdStub(Activity activity, String tag) {
        super(activity, tag);
    }

    public BasicAdStub(Context context, String tag) {
        super(context, tag);
    }

    private String getCsjAppId() {
        return getSourceAppId(SourceEnum.CSJ);
    }

    private String getFaceBookAppId() {
        return getSourceAppId(SourceEnum.FACEBOOK);
    }

    private String getGdtAppId() {
        return getSourceAppId(SourceEnum.GDT);
    }

    private String getGmaAppId() {
        return getSourceAppId(SourceEnum.GMA);
    }

    private String getGoogleAppId() {
        return getSourceAppId(SourceEnum.GOOGLE);
    }

    private String getKsAppId() {
        return getSourceAppId(SourceEnum.KS);
    }

    private String getPangleAppId() {
        return getSourceAppId(SourceEnum.PANGLE);
    }

    /**
     * Scans the media's source list in order and returns the app id of the first entry whose code
     * matches, so a later duplicate entry is ignored; returns null when the list is empty or
     * nothing matches.
     */
    private String getSourceAppId(SourceEnum sourceEnum) {
        if (!ObjUtils.empty(mMediaSlot.getSourceList())) {
            for (Source source : mMediaSlot.getSourceList()) {
                if (sourceEnum.codeEquals(source.getSource())) {
                    return source.getAppid();
                }
            }
        }
        return null;
    }

    /**
     * 根据本地数据获取当前广告位的物料列表。
     *
     * @param slotId 广告位id
     * @return 物料列表。
     */
    private List<SourceSlot> getSourceSlots(String slotId) {
        // Returns the list of the first Slot whose id equals slotId, or null when none does; that
        // null is passed straight to SourceChecker.check.
        for (Slot slot : mMediaSlot.getSlotList()) {
            if (TextUtils.equals(slotId, slot.getSlotid())) {
                return slot.getSourceSlotList();
            }
        }
        return null;
    }

    /**
     * 清除物料列表。
     */
    public synchronized void cleanSourceSlots() {
        // The null check lets this run before initSourceSlots has ever created the queue.
        if (mSourceSlots != null) {
            mSourceSlots.clear();
        }
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureCsjAdInited() {
        // Returns at once when the provider is already initialized or not supported. Otherwise it
        // passes the Activity when one was given, else the Context.
        if (CsjInit.isInited() || !CsjInit.support()) {
            return;
        }
        CsjInit.init((mActivity == null ? mContext : mActivity), getCsjAppId());
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureFacebookAdInited() {
        if (FaceBookInit.isInited() || !FaceBookInit.support()) {
            return;
        }
        FaceBookInit.init((mActivity == null ? mContext : mActivity), getGoogleAppId());
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureGdtAdInited() {
        if (GdtInit.isInited() || !GdtInit.support()) {
            return;
        }
        GdtInit.init((mActivity == null ? mContext : mActivity), getGdtAppId());
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureGmaAdInited() {
        if (GmaInit.isInited() || !GmaInit.support()) {
            return;
        }
        GmaInit.init((mActivity == null ? mContext : mActivity), getGmaAppId());
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureGoogleAdInited() {
        if (GoogleInit.isInited() || !GoogleInit.support()) {
            return;
        }
        GoogleInit.init((mActivity == null ? mContext : mActivity), getGoogleAppId());
    }

    public void ensureKjAdInited() {

    }

    public void ensureKsAdInited() {

    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensurePangleAdInited() {
        if (PangleInit.isInited() || !PangleInit.support()) {
            return;
        }
        PangleInit.init((mActivity == null ? mContext : mActivity), getPangleAppId());
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureYandexInited() {
        if (YandexInit.isInited() || !YandexInit.support()) {
            return;
        }
        YandexInit.init((mActivity == null ? mContext : mActivity), getPangleAppId());
    }

    /**
     * 保证某个provider已经完成初始化。
     */
    public void ensureAppLovinAdInited() {
        if (AppLovinInit.isInited() || !AppLovinInit.support()) {
            return;
        }
        // This provider is initialized without an app id.
        AppLovinInit.init((mActivity == null ? mContext : mActivity), null);
    }

    /**
     * 是否存在下一个可用于加载的物料。
     *
     * @return true - 存在,false - 不存在。
     */
    public synchronized boolean hasNextSourceSlot() {
        // Requires initSourceSlots to have run first, since mSourceSlots is read without a null
        // check.
        return mSourceSlots.size() > 0;
    }

    /**
     * 从源数据加载一次物料。
     */
    public synchronized void initSourceSlots() throws Exception {
        // Reloads only when the queue is missing or drained, so a queue that is partly used is
        // kept: with three slots and one already taken, this call leaves the remaining two
        // unchanged.
        if (mSourceSlots == null || mSourceSlots.size() == 0) {
            // 检测 posid 参数
            if (ObjUtils.empty(mPosId)) {
                // The listener is told first and then the same message is thrown, so callers get
                // both; mOnAdEventListener is used here without a null check.
                mOnAdEventListener.onError(null, mPosId, new Exception("source slot not found for slot(" + mPosId + ")"));
                throw new Exception("source slot not found for slot(" + mPosId + ")");
            }
            // 获取type
            String type = null;
            // Only these four subclasses get a type; any other subclass, such as
            // FullScreenVideoAdStub, passes null to the checker.
            if (this instanceof BannerAdStub) {
                type = "banner";
            } else if (this instanceof SplashAdStub) {
                type = "splash";
            } else if (this instanceof NativeExpressAdStub) {
                type = "native";
            } else if (this instanceof InterstitialAdStub) {
                type = "interstitial";
            }
            // 开始从源数据里获取物料列表
            List<SourceSlot> source = getSourceChecker().check(mContext, mPosId, getSourceSlots(mPosId), type);
            if (source == null) {
                mOnAdEventListener.onError(null, mPosId, new Exception("source slot not found for slot(" + mPosId + ")"));
                throw new Exception("source slot not found for slot(" + mPosId + ")");
            }
            // Copies the checker's result into a new ArrayList, so remove(0) works on it and the
            // returned list is never changed.
            mSourceSlots = new ArrayList<SourceSlot>(source);
        }
    }

    /**
     * 取下一个可用于加载的物料。
     *
     * @return 物料数据。
     */
    public synchronized SourceSlot nextSourceSlot() {
        if (mSourceSlots.size() > 0) {
            // Takes slots head first, so they are tried in the order the checker returned them.
            return mSourceSlots.remove(0);
        }
        return null;
    }

    /**
     * 设置广告商列表数据。一般在源数据加载完成后调用。
     *
     * @param mediaSlot 加载出来的广告商列表。
     */
    public void setMediaSlot(MediaSlot mediaSlot) {
        // Not synchronized; call it before initSourceSlots or any ensure method, since those read
        // this field.
        mMediaSlot = mediaSlot;
    }
}
