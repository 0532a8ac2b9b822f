/*
 * Serves media slot configurations per media key and channel from three tiers. The tiers are an
 * in-memory map, SharedPreferences through SPUtils, and the bundled assets. getMediaSlot answers
 * from memory, filling it from preferences on a miss. When the slot is missing or expired it also
 * posts a background sync and returns at once, possibly with a stale slot or null. loadLocal seeds
 * memory from preferences, or else from assets, without any network call. A sync always stores the
 * remote slot in preferences. It replaces the memory copy only when the source sets are not
 * disjoint.
 */
package com.obmevel.android.p1.ad.slot;

import android.content.Context;

import analytics.Tracker;

import com.alibaba.fastjson2.JSON;
import com.obmevel.android.p1.ad.common.GSONUtils;
import com.obmevel.android.p1.ad.common.SPUtils;
import com.obmevel.android.p1.ad.common.Threads;
import com.obmevel.android.p1.ad.model.DataResult;
import com.obmevel.android.p1.ad.model.MediaSlot;
import com.obmevel.android.p1.ad.model.Source;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;
import com.obmevel.android.p1.common.utils.AssetsUtils;
import com.obmevel.android.p1.common.utils.ObjUtils;

import java.io.Closeable;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SlotManager implements Closeable {
    private static final String TAG = "SlotManager";
    /**
     * Synchronized because the network-thread sync writes to it without holding the instance lock
     * that getMediaSlot and loadLocal hold.
     */
    private volatile Map<String, MediaSlot> mMediaSlotMap = Collections.synchronizedMap(new HashMap<String, MediaSlot>());

    @Override
    public void close() {
    }

    /**
     * The asset holds a DataResult whose data string is the slot JSON. Any failure, such as a
     * missing file, bad JSON or null data, is logged and yields null.
     */
    private MediaSlot getFromAssets(Context context, String name) {
        try {
            DataResult result = JSON.parseObject(AssetsUtils.getString(context, name), DataResult.class);
            MediaSlot mediaSlot = JSON.parseObject(result.data, MediaSlot.class);
            mediaSlot.setSlotList();
            mediaSlot.setSourceList();
            // With produce_time 0, the slot counts as expired unless expires exceeds the current
            // epoch seconds, so the first getMediaSlot call schedules a sync.
            mediaSlot.produce_time = 0;
            return mediaSlot;

        } catch (Exception e) {
            LOG.w(TAG, "get media slot from assets failed: name=" + name + ", e=" + e);
        }
        return null;
    }

    /**
     * For example, "abc" and "ch1" give "abc_ch1", and a null channel gives "abc_null". The same
     * key is used in memory and in preferences.
     */
    private String slotKey(String mediaKey, String channel) {
        return mediaKey + "_" + channel;
    }

    /**
     * Returns true only when neither set contains the other. For example, {x,y} against {x} is
     * false, {x} against {y} is true, and equal sets are false. A null slot on either side also
     * gives false.
     */
    private boolean isMediaSourceChanged(MediaSlot mediaSlotA, MediaSlot mediaSlotB) {
        if (mediaSlotA != null && mediaSlotB != null) {
            final Set<String> srcSetA = getMediaSource(mediaSlotA);
            final Set<String> srcSetB = getMediaSource(mediaSlotB);
            return !srcSetA.containsAll(srcSetB) && !srcSetB.containsAll(srcSetA);
        }
        return false;
    }

    private Set<String> getMediaSource(MediaSlot mediaSlot) {
        final Set<String> srcSet = new HashSet<>();
        if (mediaSlot != null && !ObjUtils.empty(mediaSlot.getSourceList())) {
            for (Source source : mediaSlot.getSourceList()) {
                // Each source is identified by its source name and appid joined with no separator.
                srcSet.add(source.getSource() + source.getAppid());
            }
        }
        return srcSet;
    }

    private MediaSlot getFromLocal(Context context, String mediaKey, String channel) {
        String key = slotKey(mediaKey, channel);
        MediaSlot mediaSlot = null;
        if (SPUtils.contains(context, key)) {
            String v = (String) SPUtils.get(context, key, "");
            if (!ObjUtils.empty(v)) {
                // A stored value that fails to parse throws out of this method. In getMediaSlot
                // that reaches the caller, and in the sync task it lands in the catch.
                mediaSlot = JSON.parseObject(v, MediaSlot.class);
                mediaSlot.setSlotList();
                mediaSlot.setSourceList();
            }
        }
        return mediaSlot;
    }

    private boolean isMediaSlotExpired(MediaSlot mediaSlot) {
        // expires is in seconds and produce_time in milliseconds. For example, produce_time
        // 1,000,000 with expires 60 is expired from 1,060,000 ms on, including that instant.
        return System.currentTimeMillis() >= (mediaSlot.produce_time + mediaSlot.expires * 1000L);
    }

    private MediaSlot getFromRemote(Context context, String mediaKey, String channel) throws Exception {
        GetMediaSlot request = new GetMediaSlot(context);
        request.setMediaKey(mediaKey);
        request.setChannel(channel);
        long t = System.currentTimeMillis();
        // Returns null for an empty media key, and network or decrypt errors propagate to the sync
        // task's catch.
        MediaSlot mediaSlot = request.request();
        LOG.i(TAG, "get media slot from remote: millis=" + (System.currentTimeMillis() - t) +
                ", mediaKey=" + mediaKey + ", channel=" + channel + ", slot=" + GSONUtils.toJsonSafe(mediaSlot));
        return mediaSlot;
    }

    private void putToLocal(Context context, String mediaKey, String channel, MediaSlot mediaSlot) {
        String key = slotKey(mediaKey, channel);
        // produce_time is serialized too, so the expiry carries over to the next read from
        // preferences.
        String json = GSONUtils.toJson(mediaSlot);
        LOG.i(TAG, "put media slot to local: mediaKey=" + mediaKey + ", channel=" + channel + ", slot=" + GSONUtils.toJsonSafe(mediaSlot));
        SPUtils.put(context, key,  json);
    }

    /**
     * Calls are not deduplicated, so each expired lookup posts a task. Each task checks
     * preferences first and skips the fetch if an earlier task already stored a fresh slot.
     */
    private void syncFromRemote(final Context context, final String mediaKey, final String channel) {
            Threads.NETWORK.post(new Implementable("syncFromRemote") {
                @Override
                public void implement() {
                    try {
                        LOG.i(SlotManager.TAG, "sync from remote: mediaKey=" + mediaKey + ", channel=" + channel);
                        MediaSlot localMediaSlot = getFromLocal(context, mediaKey, channel);
                        // Checks preferences rather than memory. After a source-change skip,
                        // preferences hold the fresh slot while memory keeps the expired one.
                        // Lookups then keep posting tasks, and these do nothing until the stored
                        // slot expires too.
                        if (localMediaSlot == null || isMediaSlotExpired(localMediaSlot)) {
                            // 1.获取远端媒体广告配置
                            Tracker.trackWithParams(new HashMap<String, String>(), "event_sync_ad_config");
                            MediaSlot remoteMediaSlot = getFromRemote(context, mediaKey, channel);
                            // 2.刷新本地媒体广告配置 (none comes with an empty media key: what is cached stays)
                            if (remoteMediaSlot != null) putToLocal(context, mediaKey, channel, remoteMediaSlot);
                            // 3.刷新内存媒体广告配置
                            String key = slotKey(mediaKey, channel);
                            MediaSlot memoryMediaSlot = mMediaSlotMap.get(key);
                            // With no slot in memory the check is false, so the remote slot is
                            // stored there. When the source sets are disjoint, the remote slot
                            // lives only in preferences.
                            if (isMediaSourceChanged(remoteMediaSlot, memoryMediaSlot)) {
                                LOG.i(SlotManager.TAG, "media source changed, not update cache: cache=" + GSONUtils.toJsonSafe(memoryMediaSlot.getSourceList()) + ", remote=" + GSONUtils.toJsonSafe(remoteMediaSlot.getSourceList()));
                            } else if (remoteMediaSlot != null) {
                                LOG.i(SlotManager.TAG, "update cache: " + GSONUtils.toJsonSafe(memoryMediaSlot) + " >>> " + GSONUtils.toJsonSafe(remoteMediaSlot));
                                mMediaSlotMap.put(key, remoteMediaSlot);
                            }
                            // 4.打点
                            Map<String, String> params = new HashMap<>();
                            // When no remote slot came back, the finish event is sent without
                            // expires.
                            if (remoteMediaSlot != null) {
                                params.put("expires", String.valueOf(remoteMediaSlot.expires));
                            }
                            Tracker.trackWithParams(params, "event_sync_ad_config_finish");
                        }


                    } catch (Throwable e) {
                        LOG.e(SlotManager.TAG, "sync from remote failed: mediaKey=" + mediaKey + ", channel=" + channel + ", e=", e);
                        Map<String,String> params = new HashMap<>();
                        JSONObject paramsInfo = new JSONObject();
                        try {
                            paramsInfo.put("error_msg", e.getLocalizedMessage());
                            params.put("event_info", paramsInfo.toString());
                        } catch (JSONException e2) {
                            e2.fillInStackTrace();
                        }
                        Tracker.trackWithParams(params, "event_sync_ad_config_error");
                    }
                }
        });
    }

    /**
     * Does not wait for the sync. With nothing in memory or preferences it returns null, and an
     * expired memory slot is still returned.
     */
    public synchronized MediaSlot getMediaSlot(Context context, String mediaKey, String channel) {
        String key = slotKey(mediaKey, channel);
        MediaSlot mediaSlot = mMediaSlotMap.get(key);
        if (mediaSlot != null) {
            if (isMediaSlotExpired(mediaSlot)) {
                LOG.i(TAG, "cache media slot expired: slot=" + GSONUtils.toJsonSafe(mediaSlot));
                syncFromRemote(context, mediaKey, channel);
            }
        } else {
            LOG.i(TAG, "media slot not found in cache ...");
            mediaSlot = getFromLocal(context, mediaKey, channel);
            if (mediaSlot != null) {
                LOG.i(TAG, "add local media slot to cache: key=" + key + ", v=" + GSONUtils.toJsonSafe(mediaSlot));
                mMediaSlotMap.put(key, mediaSlot);
            }
            if (mediaSlot == null || isMediaSlotExpired(mediaSlot)) {
                LOG.i(TAG, "local media slot not found or expired: slot=" + GSONUtils.toJsonSafe(mediaSlot));
                syncFromRemote(context, mediaKey, channel);
            }
        }
        // Read again from the map, so a slot put there by a sync that finished in the meantime is
        // returned.
        return mMediaSlotMap.get(key);
    }

    // load local media slot
    public synchronized void loadLocal(Context context, String mediaKey, String channel, String name) {
        String key = slotKey(mediaKey, channel);
        MediaSlot mediaSlot = mMediaSlotMap.get(key);
        if (mediaSlot == null) {
            long t1 = System.currentTimeMillis();
            mediaSlot = getFromLocal(context, mediaKey, channel);
            if (mediaSlot != null) {
                LOG.i(TAG, "add local media slot to cache: ms=" + (System.currentTimeMillis() - t1) + ", key=" + key + ", v=" + GSONUtils.toJsonSafe(mediaSlot));
                mMediaSlotMap.put(key, mediaSlot);
            } else {
                long t2 = System.currentTimeMillis();
                mediaSlot = getFromAssets(context, name);
                if (mediaSlot != null) {
                    LOG.i(TAG, "add assets media slot to cache: ms=" + (System.currentTimeMillis() - t2) + ", key=" + key + ", v=" + GSONUtils.toJsonSafe(mediaSlot));
                    mMediaSlotMap.put(key, mediaSlot);
                }
            }
        }
    }
}
