/*
 * Reads build and device facts from android.os.Build, the package manager and system settings.
 * Each failure becomes a fixed default of 0, "" or false instead of an exception. getBuildType,
 * isDebugMode and isTestModel first check SystemPropertyUtil.isPowerRelease(); when it is true
 * they return "user", false and 0 whatever the device reports. isDebugMode combines the two
 * settings readers.
 */
package app.track.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.io.File;

/**
 * <per> android info util</per>
 *
 */
public class SystemUtil {
    /**
     * Null and "" both count as empty; a string of spaces does not.
     */
    public static boolean isEmpty(String str) {
        return null == str || str.length() <= 0;
    }

    /**
     * @return  get the current  brand
     *
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    /**
     * @return  get the current  buildType
     *
     */
    public static String getBuildType() {
        // With isPowerRelease() true, a device whose Build.TYPE is "userdebug" still reports
        // "user".
        if (SystemPropertyUtil.isPowerRelease()) {
            return "user";
        }
        return Build.TYPE;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * @return SDK level
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * @return incrementalVersion
     */
    public static String getIncrementalVersion() {
        String incrementalVersion = Build.VERSION.INCREMENTAL;
        // A null INCREMENTAL becomes "", so callers never receive null here.
        return isEmpty(incrementalVersion)?  "" : incrementalVersion;
    }
    /**
     * @return releaseVersion
     */
    public static String getReleaseVersion() {
        String releaseVersion = Build.VERSION.RELEASE;
        return isEmpty(releaseVersion)?  "" : releaseVersion;
    }

        public static int getVersionCode(Context context) {
            try {
                // Flags 0 fetch only the basic package info; any throw, such as an unknown
                // package, falls through to 0.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                return packageInfo.versionCode;
            } catch (Throwable e) {
            }
            return 0;
        }

        public static String getVersionName(Context context) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Returns whatever versionName holds, which may be null; only a thrown lookup
                // gives "".
                return packageInfo.versionName;
            } catch (Throwable e) {
            }
            return "";
        }

        public static boolean isAdbEnabled(Context context) {
        try {
            // The default 0 makes an absent setting read as disabled; any positive value counts as
            // enabled.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) > 0;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * whether the System development settings enable
     */
    public static boolean isDevelopmentSettingsEnabled(Context context) {
        try {
            // An absent setting reads as 0 and any exception as false.
            return Settings.Secure.getInt( context.getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED,0)>0;
        } catch (Throwable e) {
        }
        return false;
    }

    public static boolean isDebugMode(Context context) {
        if (SystemPropertyUtil.isPowerRelease()) {
            return false;
        }
        // The development setting is read only when ADB reports disabled.
        return isAdbEnabled(context) || isDevelopmentSettingsEnabled(context);
    }

    /**
     * Returns 1 when the marker file /sdcard/c.power.log exists, else 0.
     */
    public static int isTestModel() {
        if (SystemPropertyUtil.isPowerRelease()) {
            return 0;
        }
        // An exception from File.exists, such as a SecurityException, is logged and gives 0.
        try {
            File file = new File("/sdcard/c.power.log");
            return file.exists() ? 1 : 0;
        } catch (Throwable e) {
            Log.e("SystemUtil", "isTestModel", e);
        }
        return 0;
    }
}
