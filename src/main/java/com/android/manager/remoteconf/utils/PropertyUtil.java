/*
 * Reads and writes Android system properties through reflection on the hidden SystemProperties
 * class, and derives device flags from them. The flags are a product id that falls back to
 * "unknown", Android Go detection, and a release/debug pair in which the release flag overrides
 * the debug flag. Reads fall back to the caller's default on failure, and setProperty reports
 * failure as -1.
 */
package com.android.manager.remoteconf.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class PropertyUtil {

    public static String getProductId() {
        String productId = getProperty("ro.vendor.build.id", "");
        // An unset property comes back as the empty default and is replaced by "unknown", so
        // callers never get an empty id.
        if(TextUtils.isEmpty(productId)){
            productId = "unknown";
        }
        return productId;
    }

    /**
     * Reads via reflection on the hidden SystemProperties class. defaultValue is returned when
     * the key is unset or the lookup throws.
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String)(get.invoke(c,
                    key,
                    defaultValue));
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable t) {
            //ignore
        }
        return value;
    }

    /**检测设备是否为Android Go设备 */
    public static boolean isAndroidGoDevice() {
        try {
            // Makes three independent checks in order: a low-RAM property equal to "true", a
            // vendor launcher property equal to "1", and a build codename of "Go" in any case; the
            // first match returns true.
            String roLowRam = getProperty("ro.config.low_ram", "");
            if ("true".equals(roLowRam)) {
                return true;
            }
        } catch (Throwable t) {
            //ignore
        }

        try {
            String launcherGoSupport = getProperty("ro.blackview.launcher_go_support", "");
            if ("1".equals(launcherGoSupport)) {
                return true;
            }
        } catch (Throwable t) {
            //ignore
        }

        try {
            String androidVersionCodeName = Build.VERSION.CODENAME;
            if ("Go".equalsIgnoreCase(androidVersionCodeName)) {
                return true;
            }
        } catch (Throwable t) {
            //ignore
        }

        return false;
    }

    public static boolean isProDebug(){
        // The release flag wins: if both debug properties are "true", this returns false.
        if(isProRelease()){
            return false;
        }
        return "true".equals(getProperty("debug.power.enable", ""));
    }

    public static boolean isProRelease(){
        return "true".equals(getProperty("debug.power.release", ""));
    }

    /**
     * Returns 0 when the reflective set call completes and -1 when any exception is thrown; errors
     * are not caught.
     */
    public static int setProperty(String key, String value){
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method set = c.getMethod("set", String.class, String.class);
            set.invoke(c,
                    key,value);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }
}
