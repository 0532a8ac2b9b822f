/*
 * Keeps at most one batch of preloaded ads per position id and hands each batch out once.
 * getAdList takes and removes the batch, uses it only if it is at most 40 minutes old, and then
 * calls load to refill. load does nothing if caching is off, if a fresh non-empty batch is still
 * present, within 10 seconds of the previous load for any position, or during hours 1 to 6.
 * Otherwise it calls the subclass's loadExpressAd, whose listener writes adMap later.
 */
package com.obmevel.android.p1.ad.cache;

import android.content.Context;

import com.obmevel.android.p1.AdxApiImpl;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.gdt.GdtNativeExpressAd;
import com.obmevel.android.p1.common.log.LOG;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public abstract class NativeCacheFactory<T> extends BasicAd {
    private final static String TAG = "NativeCacheBase";
    public Context mContext;
    /**
     * Local hours of the day (HOUR_OF_DAY, 0 to 23) during which no new load is started; here
     * these are 1 through 6.
     */
    public HashSet<Integer> noCacheHours = new HashSet<>();
    public Map<String, AdData<T>> adMap = new HashMap<>();
    /**
     * Shared by all positions, so a load for any posId blocks loads for every posId for the next
     * 10 seconds.
     */
    private long lastLoadTime = 0;
    GdtNativeExpressAd.MyNativeExpressADListener mOutADListener;

    public NativeCacheFactory(Context context) {
        super(context, "NativeCacheFactory");
        this.mContext = context;
        noCacheHours.add(1);
        noCacheHours.add(2);
        noCacheHours.add(3);
        noCacheHours.add(4);
        noCacheHours.add(5);
        noCacheHours.add(6);
    }

    /**
     * Returns the cached ads, an empty list or null. If no batch is cached and load starts or
     * throttles a request, isStart is true and the list is empty, so the result is null. If
     * caching is disabled, load returns false and the result is an empty list. A batch older than
     * 40 minutes is removed and dropped.
     */
    public List<T> getAdList(String posId, int slotWidth, GdtNativeExpressAd.MyNativeExpressADListener outADListener) {
        List<T> list = new ArrayList<>();
        AdData<T> adData = adMap.remove(posId);
        mOutADListener = outADListener;
        if (adData != null) {
            List<T> adList = adData.adList;
            // 40 * 60 * 1000 = 2,400,000 ms, which is 40 minutes.
            if (adList != null && System.currentTimeMillis() - adData.lastLoadAdTime <= 40 * 60 * 1000) {
                list.addAll(adList);
                adList.clear();
            }
        }
        // Runs after the remove above, so load normally finds no entry for posId and may request a
        // refill.
        boolean isStart = load(1, posId, slotWidth);
        LOG.d(TAG, "list1==" + list.size() + ",adMap=" + adMap + ",isStart=" + isStart);
        if (isStart && list.size() == 0) {
            return null;
        }
        return list;
    }

    /**
     * Returns false only when caching is disabled. Every other path returns true, even when no
     * request is made.
     */
    public boolean load(int loadSize, String posId, int slotWidth) {
        if (!AdxApiImpl.getInstance().isUseCache()) {
            LOG.d(TAG, "isUseCache false");
            return false;
        }
        AdData<T> adData = adMap.get(posId);
        if (adData != null) {
            List<T> adList = adData.adList;
            if (adList != null && adList.size() > 0 && System.currentTimeMillis() - adData.lastLoadAdTime <= 40 * 60 * 1000) {
                return true;
            }
        }
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (System.currentTimeMillis() - lastLoadTime > 10 * 1000 && !noCacheHours.contains(hour)) {
            lastLoadTime = System.currentTimeMillis();
            loadExpressAd(posId, loadSize, slotWidth);
            return true;
        }
        LOG.d(TAG, "Load too fast");
        return true;
    }

    /**
     * Empty by default; subclasses override it to issue the actual asynchronous request.
     */
    public void loadExpressAd(String posId, int loadSize, int slotWidth) {
    }

    public static class AdData<T> {
        List<T> adList = new ArrayList<>();
        long lastLoadAdTime;
    }

}
