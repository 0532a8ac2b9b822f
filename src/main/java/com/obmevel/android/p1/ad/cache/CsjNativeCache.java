/*
 * Fills the shared per-position ad cache of NativeCacheFactory with template (express) ads
 * requested through TTAdSdk. The base class decides when a load is due and then calls
 * loadExpressAd, which builds the AdSlot request. Each request gets a new listener that remembers
 * its position id. On success, the returned ads replace whatever adMap held for that id, stamped
 * with the load time. Errors are only logged and leave the cache as it was.
 */
package com.obmevel.android.p1.ad.cache;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.obmevel.android.p1.common.log.LOG;

import java.util.List;

public class CsjNativeCache extends NativeCacheFactory<TTNativeExpressAd> {
    private static final String TAG = "CsjNativeCache";
    public static CsjNativeCache csjNativeCache;

    private CsjNativeCache(Context context) {
        super(context);
    }

    /**
     * Creates one instance lazily and shares it across the process. Only the context passed on the
     * first call is kept; contexts passed later are ignored.
     */
    public static CsjNativeCache getInstance(Context context) {
        if (csjNativeCache == null) {
            synchronized (CsjNativeCache.class) {
                if (csjNativeCache == null) csjNativeCache = new CsjNativeCache(context);
            }
        }
        return csjNativeCache;
    }

    @Override
    public void loadExpressAd(String posId, int loadSize, int slotWidth) {
        LOG.i(TAG, "load native express AD: posId=" + posId);
        //创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(posId)
                .setSupportDeepLink(true)
                .setAdCount(loadSize)
                .setExpressViewAcceptedSize(slotWidth, 0)//期望模板广告view的size,单位dp
                .build();
        //创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(mContext);
        //请求广告，由于模板广告需要开发者处理渲染成功回调后自行操作，所以需要使用NativeExpressAdListener进行广告监听
        CsjExpressAdListener mCsjExpressAdListener = new CsjExpressAdListener();
        mCsjExpressAdListener.setPosId(posId);
        // The request is asynchronous, so results arrive in CsjExpressAdListener rather than as a
        // return value.
        mTTAdNative.loadNativeExpressAd(adSlot, mCsjExpressAdListener);
    }

    public class CsjExpressAdListener implements TTAdNative.NativeExpressAdListener {

        public String posId;

        public void setPosId(String posId) {
            this.posId = posId;
        }

        @Override
        public void onError(int code, String msg) {
            LOG.e(TAG, "onError code=" + code + ",msg=" + msg);
        }

        @Override
        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
            // A null or empty result leaves any earlier cache entry for this posId untouched.
            if (ads == null || ads.size() == 0) return;
            AdData<TTNativeExpressAd> adData = new AdData<>();
            adData.lastLoadAdTime = System.currentTimeMillis();
            adData.adList.addAll(ads);
            // put replaces rather than appends, so any ads still held under this posId are
            // discarded.
            adMap.put(posId, adData);
            LOG.e(TAG, "Usable AD size:" + ads.size() + ",posId=" + posId);
        }

    }

}
