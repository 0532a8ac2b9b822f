/*
 * Keeps daily request counters per slot and source in preferences, and drops sources that have
 * reached their daily cap. check() returns only the sources whose count for today is below
 * max_request_count, and sends an event for each one dropped. update() adds to the counter and
 * stamps the update time for that counter and in a shared key. Counters are reset lazily when read
 * on a day other than that of their last stamp.
 */
package com.obmevel.android.p1.ad.slot;

import android.content.Context;
import android.text.TextUtils;

import analytics.Tracker;

import com.obmevel.android.p1.ad.common.SPUtils;
import com.obmevel.android.p1.ad.model.SourceSlot;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.log.LOG;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SourceChecker {

    private static final String TAG = "SourceChecker";
    private static final int DEFAULT_REAL_VALUE = 0;
    /**
     * Written by every update() regardless of slot, and read only as the fallback time for
     * counters that have never had their own time key written.
     */
    private static final String LAST_UPDATE_SOURCE_TIME = "last_update_source_time";

    private int getCount(Context context, String slotId,  String source) {
        int count = (Integer) SPUtils.get(context, localSourceKey(slotId, source), DEFAULT_REAL_VALUE);
        // The day is judged from the timestamp written by the last update() of this slot and
        // source. A counter is zeroed only when it is read while that timestamp falls on another
        // day.
        if (isSameDay(context, slotId, source)) {
            return count;
        }
        SPUtils.put(context, localSourceKey(slotId, source), DEFAULT_REAL_VALUE);
        return 0;
    }

    private boolean isSameDay(Context context, String slotId, String source) {
        // The default 0 formats as 19700101, so before any update() every counter reads as a new
        // day and is reset. A source's own time falls back to the shared one written before it.
        long sharedTime = (long) SPUtils.get(context, LAST_UPDATE_SOURCE_TIME, 0L);
        long lastUpdateTime = (long) SPUtils.get(context, localSourceKey(slotId, source) + "_time", sharedTime);
        long now = System.currentTimeMillis();
        // Uses the device's default time zone, so an update at 23:59 followed by a read at 00:01
        // local time resets the counter.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        String lastSDate = dateFormat.format(new Date(lastUpdateTime));
        String nowSDate = dateFormat.format(new Date(now));
        return lastSDate.equals(nowSDate);
    }

    /**
     * A null or empty list, or an empty slotId, returns the given list itself. Otherwise a new
     * list keeps the input order, and a max_request_count of 0 drops that source every time.
     * Reading a count may reset its stored counter.
     */
    public List<SourceSlot> check(Context context, String slotId , List<SourceSlot> sourceSlotList , String type) {
        if (sourceSlotList == null || sourceSlotList.size() == 0 || TextUtils.isEmpty(slotId)) {
            return sourceSlotList;
        }

        List<SourceSlot> result = new ArrayList<>();
        for (SourceSlot sourceSlot : sourceSlotList) {
            int count = getCount(context, slotId, sourceSlot.getSource());
            int maxCount = sourceSlot.getMax_request_count();
            if (count < maxCount) {
                result.add(sourceSlot);
                LOG.i(TAG, "check add sourceSlot to retcount:" + count + " maxCount:" + maxCount +
                        " source:" + sourceSlot.getSource());
            } else {
                // Sends one event_count_error per dropped source on each call, carrying the slot,
                // ad type, source, position id and counts.
                LOG.w(TAG, "check source error, count >= maxCount, count:" + count + " maxCount:" + maxCount +
                        " source:" + sourceSlot.getSource());
                Map<String, String> params = new HashMap<String, String>();
                JSONObject paramsInfo = new JSONObject();
                try {
                    paramsInfo.put("error_msg", "showCount:" + count + " maxCount:" + maxCount);
                    params.put("posName", slotId);
                    params.put("adType", type);
                    params.put("source", sourceSlot.getSource());
                    params.put("posId", sourceSlot.getPosid());
                    params.put("event_info", paramsInfo.toString());
                } catch (JSONException e) {
                    e.fillInStackTrace();
                }
                Tracker.trackWithParams(params, "event_count_error");
            }
        }

        return result;
    }

    private String localSourceKey(String slotId, String source) {
        // For example, slot "s1" and source "pangle" give "locals1_pangle", with its time under
        // "locals1_pangle_time". Source names match exactly here, while the GMA test below ignores
        // case.
        return "local" + slotId + "_" + source;
    }

    public void update(Context context, String slotId, String source) {
        // Goes through getCount, so a counter from an earlier day restarts at 0 before the
        // increment.
        int count = getCount(context, slotId, source);

        if (SourceEnum.GMA.toString().equalsIgnoreCase(source)) {
            // GMA counts twice per update. For example, 3 becomes 5 for GMA and 4 for any other
            // source.
            count += 2;
        } else {
            count++;
        }

        LOG.i(TAG, "update slotId:" + slotId + " source:" + source + " count:" + count);
        // Both timestamps are written before the count, and both take the same new day that the
        // count belongs to.
        SPUtils.put(context, LAST_UPDATE_SOURCE_TIME, System.currentTimeMillis());
        SPUtils.put(context, localSourceKey(slotId, source) + "_time", System.currentTimeMillis());
        SPUtils.put(context, localSourceKey(slotId, source), count);
    }
}
