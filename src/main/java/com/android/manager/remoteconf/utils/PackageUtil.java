/*
 * Reads package, locale, telephony and system-property facts about the running app and device, and
 * most methods turn any failure into false, 0 or an empty string instead of throwing.
 * getPicContext is shared with Prefs, which sends every SharedPreferences access through it so
 * that reads and writes use the same storage context.
 */
package com.android.manager.remoteconf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.manager.remoteconf.SLog;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;

public class PackageUtil {
    private static final String TAG = "PackageUtil";

    /**
     * A package that is not installed makes getPackageInfo throw NameNotFoundException, which is
     * caught and reported as false.
     */
    public static boolean checkAppExist(final Context context, final String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static boolean getApkEnableState(final Context context, final String strPackageName) {
        boolean isEnable = false;
        try {
            if (!TextUtils.isEmpty(strPackageName)) {
                int state = context.getPackageManager().getApplicationEnabledSetting(strPackageName);
                // Only COMPONENT_ENABLED_STATE_DISABLED counts as disabled, so the default state
                // and every other value count as enabled; an empty name or a thrown exception such
                // as an unknown package gives false.
                if (state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    isEnable = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getApkEnableState, exception:" + e.getMessage() + " strPackageName: " + strPackageName);
        }
        return isEnable;
    }

    public static String getCountryCode(Context context) {
        try {
            // Uses the first locale of the resource configuration rather than the JVM default
            // locale; a null locale or any throwable gives an empty string.
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            return null != locale ? locale.getCountry() : "";
        } catch (Throwable t) {
            Log.e(TAG, "getCountryCode", t);
        }
        return "";
    }

    public static long getFirstInstallTime(Context context) {
        long firstInstallTime = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = packageInfo.firstInstallTime;
        } catch (Throwable e) {
            SLog.w(TAG, "getFirstInstallTime failed(Throwable): " + e);
        }
        return firstInstallTime;
    }

    public static String getLanguage(Context context) {
        try {
            Locale locale = context.getResources().getConfiguration().getLocales().get(0);
            if (null != locale) {
                String country = locale.getCountry();
                if(!TextUtils.isEmpty(country)) {
                    // Chinese regions override the language: a country containing TW returns
                    // zh-rTW whatever the language, so en_TW also gives zh-rTW, while other
                    // countries fall through to the bare language code, e.g. fr_FR gives fr.
                    if (country.contains("TW")) {
                        return "zh-rTW";
                    }

                    if (country.contains("HK")) {
                        return "zh-rHK";
                    }

                    if (country.contains("MO")) {
                        return "zh-rMO";
                    }
                }

                return locale.getLanguage();
            }
        } catch (Throwable t) {
            Log.e(TAG, "getLanguage", t);
        }
        return "";
    }

    public static String getNetworkCountryIso(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getNetworkCountryIso();
        } catch (Throwable t) {
            Log.e(TAG, "getNetworkCountryIso", t);
        }
        return "";
    }

    public static Context getPicContext(Context context) {
        // A null context is returned unchanged; only a context that already reports
        // device-protected storage is replaced with a new device-protected context, and any other
        // context passes through as is.
        if (context != null && context.isDeviceProtectedStorage()) {
            context = context.createDeviceProtectedStorageContext();
        }
        return context;
    }

    public static String getRegion(){

        String sysRegion = "";

        // Tries a primary region property first and a second property only when the first is empty
        // or unreadable; reflection failures are swallowed, so this method never throws.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get",String.class);
            sysRegion = (String)(get.invoke(c,
                    "persist.sys.oem.region"));
        }catch (Exception ex){
            //ignore;
        }

        if(TextUtils.isEmpty(sysRegion)){
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get",String.class);
                sysRegion = (String)(get.invoke(c,
                        "persist.sys.oppo.region"));
            }catch (Exception ex){
                //ignore;
            }
        }

        // Both "oc" in any case and an empty result become "cn", so the method never returns an
        // empty string, e.g. "OC" gives "cn" while "in" passes through unchanged.
        if("oc".equalsIgnoreCase(sysRegion))
        {
            sysRegion = "cn";
        }

        if(TextUtils.isEmpty(sysRegion))
        {
            sysRegion = "cn";
        }

        return sysRegion;
    }

    /**
     * Reads the int versionCode field; a failed lookup is logged and gives 0.
     */
    public static int getSelfVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Throwable t) {
            Log.w(TAG, "get version code failed(Throwable): " + t);
        }
        return 0;
    }

    public static String getSelfVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Throwable t) {
            Log.e(TAG, "get version name failed(Throwable): " + t);
        }
        return "";
    }

    public static String getSimCountryIso(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimCountryIso();
        } catch (Throwable t) {
            Log.e(TAG, "getSimCountryIso", t);
        }
        return "";
    }

    /**
     * Uses the JVM default time zone and needs no Context, returning an id such as Europe/Berlin.
     */
    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }
}
