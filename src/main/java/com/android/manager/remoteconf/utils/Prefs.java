/*
 * Wraps one private SharedPreferences file, device.prefs, in typed getters and setters that store
 * every value as a string: booleans as "1" or "0" and numbers as decimal text. Every preferences
 * access goes through PackageUtil.getPicContext, so the storage location follows the caller's
 * context. Failures are logged and turned into the supplied default or a false return. The class
 * also keeps a view id for the process, which starts as a random UUID and can be replaced with
 * setViewId.
 */
package com.android.manager.remoteconf.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

public class Prefs {
    /**
     * Only isDefaultUserAllow returns this; isUserAgreementAllow takes its default from the caller
     * instead.
     */
    private static final boolean DEFAULT_IS_USER_ALLOW = true;
    private static final String TAG = "Prefs";
    private static final String SR_NAME = "device.prefs";

    public static final String USER_AGREEMENT_SWITCH = "user_agreement";

    public static final String DEVICE_UUID = "device-uuid";

    public static final String KEY_FIRST_USE_TIME = "first_use_time";

    public static final String KEY_GAID = "gaid";

    /**
     * Generated once when the class is initialised, so it stays fixed for the life of the process
     * unless setViewId replaces it; it is never persisted.
     */
    private static String mViewId = UUID.randomUUID().toString();

    public static boolean getBoolean(final Context context, final String key, final boolean defaultValue) {
        // Any stored text other than "1" reads as false, including "true" or an empty string; the
        // default is encoded the same way, so a missing key returns defaultValue.
        final String ret = getString(context, key, (defaultValue ? "1" : "0"));
        return TextUtils.equals(ret, "1");
    }

    public static String getDeviceUuid(final Context context) {
        // Created lazily on the first call and persisted, so later calls return the same id; a
        // stored empty string, which putString writes for null, also causes a new id to be
        // generated.
        String uuid = getString(context, DEVICE_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            putString(context, DEVICE_UUID, uuid);
        }
        return uuid;
    }

    public static String getGaId(final Context context) {
        return getString(context, KEY_GAID, "");
    }

    public static int getInt(final Context context, final String key, final int defaultValue) {
        String ret;
        // The default is passed as text so that an absent key parses back to defaultValue; a
        // stored empty string also yields defaultValue, and so does non-numeric text such as
        // "abc", after the failure is logged.
        ret = getString(context, key, ""+defaultValue);
        try {
            if (! TextUtils.isEmpty(ret)) {
                return Integer.parseInt(ret);
            }
        } catch (Exception e) {
            Log.e(TAG, "["+key+"]["+ret+"] parse int failed: "+e);
        }
        return defaultValue;
    }

    public static long getLong(final Context context, final String key, final long defaultValue) {
        String ret = null;
        // Follows the same rules as getInt, but values beyond int range such as 5000000000 parse
        // correctly.
        ret = getString(context, key, ""+defaultValue);
        try {
            if (! TextUtils.isEmpty(ret)) {
                return Long.parseLong(ret);
            }
        } catch (Exception e) {
            Log.e(TAG, "["+key+"]["+ret+"] parse long failed: "+e);
        }
        return defaultValue;
    }

    public static String getString(final Context context, final String key, final String defaultValue) {
        String ret = defaultValue;
        try {
            SharedPreferences sp = PackageUtil.getPicContext(context).getSharedPreferences(SR_NAME, Context.MODE_PRIVATE);
            // If the key holds a non-string value, getString throws ClassCastException, which is
            // caught so that defaultValue is returned.
            ret = sp.getString(key, defaultValue);
        } catch (Exception e) {
            Log.e(TAG, "["+key+"]["+defaultValue+"] get string failed: "+e);
        }
        return ret;
    }

    public static String getViewId() {
        return mViewId;
    }

    public static boolean isDefaultUserAllow() {
        return DEFAULT_IS_USER_ALLOW;
    }

    public static boolean isUserAgreementAllow(final Context context, final boolean defaultValue) {
        return getBoolean(context, USER_AGREEMENT_SWITCH, defaultValue);
    }

    public static boolean putBoolean(final Context context, final String key, final boolean value) {
        return putString(context, key, (value ? "1" : "0"));
    }

    public static boolean putBooleanSync(final Context context, final String key, final boolean value) {
        return putStringSync(context, key, (value ? "1" : "0"));
    }

    public static boolean putGaId(final Context context, final String gaid) {
        return putString(context, KEY_GAID, gaid);
    }

    public static boolean putInt(final Context context, final String key, final int value) {
        return putString(context, key, ""+value);
    }

    public static boolean putLong(final Context context, final String key, final long value) {
        return putString(context, key, ""+value);
    }

    public static boolean putString(final Context context, final String key, final String value) {
        boolean ret = false;
        try {
            SharedPreferences sp = PackageUtil.getPicContext(context).getSharedPreferences(SR_NAME, Context.MODE_PRIVATE);
            // Null is stored as an empty string, so the key stays present. apply schedules the
            // disk write asynchronously, so true only means the edit was accepted in memory.
            sp.edit().putString(key, (null == value ? "" : value)).apply();
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "["+key+"]["+value+"] put string failed: "+e);
        }
        return ret;
    }

    public static boolean putStringSync(final Context context, final String key, final String value) {
        boolean ret = false;
        try {
            SharedPreferences sp = PackageUtil.getPicContext(context).getSharedPreferences(SR_NAME, Context.MODE_PRIVATE);
            // commit blocks the calling thread until the write finishes, unlike apply in
            // putString.
            sp.edit().putString(key, (null == value ? "" : value)).commit();
            ret = true;
        } catch (Exception e) {
            Log.e(TAG, "["+key+"]["+value+"] put string failed: "+e);
        }
        return ret;
    }

    /**
     * Registers on the same device.prefs instance that the getters and setters use, so the
     * listener sees their changes; SharedPreferences holds listeners weakly, so the caller must
     * keep its own reference.
     */
    public static void registerListener(final Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        try {
            PackageUtil.getPicContext(context).getSharedPreferences(SR_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(listener);
        } catch (Exception e) {
            Log.e(TAG, "[registerListener] failed: "+e );
        }
    }

    /**
     * Not persisted: a new process starts again with a fresh random id.
     */
    public static void setViewId(String viewId) {
        Prefs.mViewId = viewId;
    }

    public static void unRegisterListener(final Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        try {
            PackageUtil.getPicContext(context).getSharedPreferences(SR_NAME, Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(listener);
        } catch (Exception e) {
            Log.e(TAG, "[unRegisterListener] failed: "+e );
        }
    }
}
