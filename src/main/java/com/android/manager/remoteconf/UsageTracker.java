/*
 * Keeps per-event daily counters in the "UsagePrefs" SharedPreferences file through one lazily
 * created instance. recordEvent stores three entries per event key, with suffixes _last_date,
 * _count and _timestamp, and restarts the count on a new day. resetEvent removes those entries,
 * and the getters read them back. One lock serializes the writes and guards the shared date
 * formatter.
 */
package com.android.manager.remoteconf;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UsageTracker {
    private final Lock lock;

    /**
     * Returns the stored count without checking the date. After a day change it still shows the
     * earlier day's total until recordEvent runs again.
     */
    public int getEventCount(String eventKey) {
        return sharedPrefs.getInt(eventKey + "_count", 0);
    }

    private final SharedPreferences sharedPrefs;
    private final SimpleDateFormat dateFormat;
    /**
     * volatile so that the double-checked getInstance sees a fully built instance.
     */
    private static volatile UsageTracker instance;

    private UsageTracker(Context context) {
        sharedPrefs = context.getApplicationContext()
                .getSharedPreferences("UsagePrefs", Context.MODE_PRIVATE);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        lock = new ReentrantLock();
    }

    /**
     * The context matters only on the first call, and only its application context is kept.
     */
    public static UsageTracker getInstance(Context context) {
        if (instance == null) {
            synchronized (UsageTracker.class) {
                if (instance == null) {
                    instance = new UsageTracker(context);
                }
            }
        }
        return instance;
    }

    /**
     * 获取事件最后触发的时间戳
     *
     * @param eventKey 事件标识符
     * @return 精确到毫秒的时间戳（未触发过返回0）
     */
    public long getEventTimestamp(String eventKey) {
        return sharedPrefs.getLong(eventKey + "_timestamp", 0);
    }

    /**
     * 获取格式化后的事件时间
     *
     * @param eventKey 事件标识符
     * @return 格式为"yyyy-MM-dd HH:mm:ss"的时间字符串
     */
    public String getFormattedEventTime(String eventKey) {
        long timestamp = getEventTimestamp(eventKey);
        // A timestamp of zero or less is reported as never triggered. A new formatter per call
        // keeps this path off the shared dateFormat.
        if (timestamp > 0) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            return sdf.format(new Date(timestamp));
        }
        return "Never triggered";
    }

    public void recordEvent(String eventKey) {
        // The lock makes the read, increment and write one step for threads using this instance.
        // It also guards dateFormat, since a SimpleDateFormat must not be used by threads at once.
        lock.lock();
        try {
            String todayDate = dateFormat.format(new Date());
            String lastDatePref = eventKey + "_last_date";
            String countPref = eventKey + "_count";
            String timestampPref = eventKey + "_timestamp"; // 时间戳存储键

            // 获取最后执行日期
            String storedDate = sharedPrefs.getString(lastDatePref, "");
            // Example: if the stored date equals today's string and the count is 2, the result is
            // 3; any other stored date, or none, gives 1.
            int dailyCount = todayDate.equals(storedDate) ?
                    sharedPrefs.getInt(countPref, 0) + 1 : 1;

            // 原子化更新三个参数
            sharedPrefs.edit()
                    .putString(lastDatePref, todayDate)
                    .putInt(countPref, dailyCount)
                    .putLong(timestampPref, System.currentTimeMillis()) // 记录精确到毫秒的时间戳
                    .apply();

        } finally {
            lock.unlock();
        }
    }

    public void resetEvent(String eventKey) {
        lock.lock();
        try {
            sharedPrefs.edit()
                    .remove(eventKey + "_last_date")
                    .remove(eventKey + "_count")
                    .remove(eventKey + "_timestamp") // 清除时间戳记录
                    .apply();
        } finally {
            lock.unlock();
        }
    }
}
