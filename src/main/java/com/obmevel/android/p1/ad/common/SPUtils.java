/*
 * Wraps one private SharedPreferences file, media_slot.prefs, with static helpers to read, write,
 * remove and clear values. Every write uses commit(), so writes are synchronous.
 */
package com.obmevel.android.p1.ad.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @brief Preferences 工具类
 */
public class SPUtils {

    /**
     * Pref Name
     */
    private static final String PREF_NAME = "media_slot.prefs";

    /**
     * Clear preferences
     */
    public static void clear(Context context) {
        sprefs(context).edit().clear().commit();
    }

    /**
     * Check if preferences has value
     */
    public static boolean contains(Context context, String key) {
        return sprefs(context).contains(key);
    }

    /**
     * Get value
     */
    public static Object get(Context context, String key, Object defValue) {
        // The stored type is chosen from defValue's runtime type: get(ctx, "k", 0) reads an int
        // and get(ctx, "k", "x") reads a string. A null default or any other type throws
        // IllegalStateException. A stored value of a different type makes SharedPreferences throw
        // ClassCastException.
        if (defValue instanceof String) {
            return sprefs(context).getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sprefs(context).getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sprefs(context).getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sprefs(context).getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sprefs(context).getLong(key, (Long) defValue);
        }
        throw new IllegalStateException("unsupported data type");
    }

    /**
     * Put value
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = sprefs(context).edit();
        // Values that are not String, Integer, Boolean, Float or Long are stored as their
        // toString() text, so they must be read back with a String default. A null value throws
        // NullPointerException at toString().
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        editor.commit();
    }

    /**
     * Remove value
     */
    public static void remove(Context context, String key) {
        sprefs(context).edit().remove(key).commit();
    }

    /**
     * SharedPreferences
     */
    private static SharedPreferences sprefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app's user ID.
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
