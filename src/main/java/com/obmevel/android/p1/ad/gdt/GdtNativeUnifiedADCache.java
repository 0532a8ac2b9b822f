/*
 * Holds a single process-wide NativeUnifiedAD requester and the most recently fetched ad, which it
 * drops after DEFAULT_DELAYED milliseconds. loadAd starts at most one request at a time, and the
 * refresh flag decides whether the result goes on to the registered listener or is only stored for
 * a later getAdData. Both callbacks clear the loading flag and restart the expiry clock. getAdView
 * inflates the simple or full-screen ad layout from the stored context.
 */
package com.obmevel.android.p1.ad.gdt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.soldarel.android.p1.R;
import com.obmevel.android.p1.common.log.LOG;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.WeakHashMap;

/**
 * 管理一个NativeUnifiedAD广告位，获取广告数据，监听广告是否加载成功
 */
public class GdtNativeUnifiedADCache implements NativeADUnifiedListener {

    private static final String TAG = GdtNativeUnifiedADCache.class.getSimpleName();
    /**
     * The expiry age in milliseconds: 600000 ms is 10 minutes, measured from the last load
     * callback.
     */
    public static int DEFAULT_DELAYED = 600000;
    private static GdtNativeUnifiedADCache INSTANCE;
    private NativeUnifiedAD mAdManager;
    private boolean mLoadingAd = false;
    private static final int COUNT = 1;
    private NativeUnifiedADData mAdData;

    /**
     * Keyed by layout resource id. Entries can vanish once the key is no longer held elsewhere.
     */
    WeakHashMap<Integer, View> adViewMap = new WeakHashMap<>();

    UnifiedADCacheListener unifiedADCacheListener;
    private long startInit;
    boolean mRefresh = false;
    Context mContext;

    /**
     * Only the first call's context and posId are used, and later getInstance calls return that
     * same instance whatever posId they pass.
     */
    private GdtNativeUnifiedADCache(Context context, String posId) {
        mContext = context;
        mAdManager = new NativeUnifiedAD(context, posId, this);
    }

    public static GdtNativeUnifiedADCache getInstance(Context context, String posId) {
        if (INSTANCE == null) {
            synchronized (GdtNativeUnifiedADCache.class) {
                if (INSTANCE == null) {
                    INSTANCE = new GdtNativeUnifiedADCache(context, posId);
                }
            }
        }
        return INSTANCE;
    }

    public NativeUnifiedADData getAdData() {
        // Before any load has finished, startInit is 0, so this test is true, but mAdData is still
        // null then.
        if (System.currentTimeMillis() - startInit > DEFAULT_DELAYED) {
            if (mAdData != null) {
                mAdData.destroy();
                LOG.d(TAG, "getAdData mAdData==" + mAdData.getTitle());
                mAdData = null;
            }
        }
        return mAdData;
    }

    public interface UnifiedADCacheListener {
        void onADLoaded(NativeUnifiedADData nativeUnifiedADData);

        void onNoAD(AdError adError);
    }

    public void setUnifiedADCacheListener(UnifiedADCacheListener listener) {
        unifiedADCacheListener = listener;
    }

    /**
     * @param layout 1 简单布局，其他 全屏布局
     */
    public View getAdView(int layout) {
        View adView;
        // Looks in adViewMap first, otherwise inflates a new view with no parent so the caller can
        // attach it.
        if (layout == 1) {
            adView = adViewMap.get(R.layout.native_unified_ad_simple);
            if (adView == null) {
                adView = LayoutInflater.from(mContext).inflate(R.layout.native_unified_ad_simple, null, false);
            }
        } else {
            adView = adViewMap.get(R.layout.native_unified_ad_full_screen);
            if (adView == null) {
                adView = LayoutInflater.from(mContext).inflate(R.layout.native_unified_ad_full_screen, null, false);
            }
        }
        return adView;
    }

    public void loadAd(boolean refresh) {
        if (null == mAdManager) {
            return;
        }
        // While a request is in flight, further calls return and the refresh flag keeps its
        // earlier value.
        if (mLoadingAd) {
            return;
        }
        mLoadingAd = true;
        mAdManager.loadData(COUNT);
        // Set after loadData, so a callback delivered synchronously inside loadData would still
        // see the previous flag.
        mRefresh = refresh;
    }

    /**
     * 广告加载回调
     *
     * @param ads 返回的广告数据
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> ads) {
        mLoadingAd = false;
        // Only the first ad is kept, matching the count of 1 passed to loadData.
        mAdData = ads.get(0);
        if (mAdData != null)
            LOG.d(TAG, "onADLoaded mAdData==" + mAdData.getTitle());
        // Silent prefetches (refresh false) only store the ad, and the listener hears nothing.
        if (unifiedADCacheListener != null && mRefresh) {
            unifiedADCacheListener.onADLoaded(mAdData);
        }
        startInit = System.currentTimeMillis();

    }

    /**
     * 拉取广告失败时，onNoAD会被调用，通过AdError可以获取到拉取广告失败的原因
     *
     * @param adError 拉取广告错误原因
     */

    @Override
    public void onNoAD(AdError adError) {
        mLoadingAd = false;
        // The cached ad is dropped on failure, so the next getAdData returns null.
        mAdData = null;
        if (unifiedADCacheListener != null && mRefresh) {
            unifiedADCacheListener.onNoAD(adError);
        }
        startInit = System.currentTimeMillis();
    }

}
