/*
 * Collects device, build, network and developer-state facts, mostly as strings and flags. Build
 * getters read android.os.Build directly. The Context-based getters wrap their system-service
 * calls in try/catch and fall back to an empty string, 0 or false, or to true for network
 * availability and screen state. The IP lookup branches on the active network type to either a
 * Wi-Fi query or an interface scan, and the MAC lookup falls back from WifiManager to the wlan0
 * interface. The PropertyUtil release flag forces the build type, developer mode and test mode to
 * their release values.
 */
package com.android.manager.remoteconf.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SystemUtils {

    public static String getAbi() {
        return Build.CPU_ABI;
    }

    public static String getAndroidId(Context context) {
        try {
            // Returns whatever the setting holds, possibly null; only a thrown failure gives the
            // empty string.
            return Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Throwable t) {
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBuildId() {
        return Build.ID;
    }

    public static String getBuildType() {
        // With the release property set, the type is reported as "user" even on other build types.
        if(PropertyUtil.isProRelease()){
            return "user";
        }
        return Build.TYPE;
    }

    public static String getDevice() {
        String ret = Build.DEVICE;
        return (empty(ret) ? "" : ret);
    }

    public static String getIPAddress(Context context) {
        String ipAddress = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    // Wi-Fi uses the address from WifiManager, and any other active type, such as
                    // mobile, takes the first non-loopback IPv4 address found on any interface; no
                    // active or available network, or any thrown failure, leaves the result empty.
                    if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                        ipAddress = SystemUtils.getWifiIp(context);
                    } else {
                        ipAddress = SystemUtils.getMobileIp();
                    }
                }
            }
        }catch (Throwable t){

        }
        return ipAddress;
    }

    public static String getMACAddress(Context context) {
        String mac = "";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (null != wifi) {
                mac = wifi.getConnectionInfo().getMacAddress();
                // The fixed value 02:00:00:00:00:00 and an empty value both become ""; otherwise
                // colons are stripped, e.g. "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
                mac = (empty(mac) || mac.equals("02:00:00:00:00:00") ? "" : replace(mac, ":", ""));
                // An empty or all-zero result falls back to the hardware address of wlan0,
                // hex-encoded by byte2String; if that interface is missing, the empty or zero
                // string is returned as is.
                if (!valid(mac)) {
                    final NetworkInterface e = NetworkInterface.getByName("wlan0");
                    if (null != e) {
                        mac = byte2String(e.getHardwareAddress());
                    }
                }
            }
        } catch (final Throwable t) {
            mac = "";
        }
        return mac;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * Returns the first non-loopback IPv4 address in the platform's interface enumeration order,
     * so with several active interfaces that order decides the winner; IPv6 addresses are skipped,
     * and getIPAddress catches any SocketException.
     */
    private static String getMobileIp() throws SocketException {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
        while (en.hasMoreElements()) {
            NetworkInterface intf = en.nextElement();
            Enumeration<InetAddress> ips = intf.getInetAddresses();
            if (null == ips) {
                continue;
            }
            while (ips.hasMoreElements()) {
                InetAddress inetAddress = ips.nextElement();
                if ((null != inetAddress) && (!inetAddress.isLoopbackAddress()) && (inetAddress instanceof Inet4Address)) {
                    return inetAddress.getHostAddress();
                }
            }
        }
        return "";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getOSApiInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOSBuildDisplay() {
        String display = Build.DISPLAY;
        return empty(display) ? "" : display;
    }

    public static String getOSBuildIncremental() {
        String ret = "";
            ret = Build.VERSION.INCREMENTAL;
        return (empty(ret) ? "" : ret);
    }

    public static String getOSRelease() {
        String ret = "";
            ret = Build.VERSION.RELEASE;
        return (empty(ret) ? "" : ret);
    }

    public static String getProductName() {
        String product = Build.PRODUCT;
        return empty(product) ? "" : product;
    }

    public static String getSelfPackageName(Context context) {
        try {
            return context.getPackageName();
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Does the same lookup as PackageUtil.getSelfVersionCode, but without logging.
     */
    public static int getSelfVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Throwable t) {
        }
        return 0;
    }

    public static String getSelfVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Throwable t) {
        }
        return "";
    }

    @SuppressLint("NewApi")
    public static String getUserAgent(Context context) {
        try {
            int uid = context.getApplicationInfo().uid;
            // Apps with a uid above 1000 get the WebView default user agent; lower uids and
            // WebView failures fall back to the JVM http.agent property, which can be null.
            if (uid > 1000) {
                return WebSettings.getDefaultUserAgent(context);
            }
        } catch (Throwable t) {
        }
        try {
            return System.getProperty("http.agent");
        } catch (Throwable t) {
        }
        return "";
    }

    /**
     * Works for any installed package; an unknown name makes getPackageInfo throw, which yields 0.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            return packageInfo.versionCode;
        } catch (Throwable t) {
        }
        return 0;
    }

    public static String getVersionName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (Throwable t) {
        }
        return "";
    }

    private static String getWifiIp(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress packs the IPv4 address with the first octet in the low byte, and ip2s
            // unpacks it in that order.
            return ip2s(wifiInfo.getIpAddress());
        }
        return "";
    }

    public static boolean isAdbEnabled(Context context) {
        boolean enabled = false;
        try {
            // Any positive setting value counts as enabled; a missing setting reads as 0, and a
            // read failure leaves the result false.
            int ret = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0);
            if (ret > 0) {
                enabled = true;
            }
        } catch (Throwable t) {
        }
        return enabled;
    }

    public static boolean isDevSettingsEnabled(Context context) {
        boolean enabled = false;
        try {
            int ret = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0);
            if (ret > 0) {
                enabled = true;
            }
        } catch (Throwable t) {
        }
        return enabled;
    }

    /**
     * The release flag returns false before either setting is read; otherwise either ADB or
     * developer options being enabled is enough.
     */
    public static boolean isDeveloperMode(Context context) {
        if(PropertyUtil.isProRelease()){
            return false;
        }
        if (isAdbEnabled(context)) {
            return true;
        }
        if (isDevSettingsEnabled(context)) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Starts as true, so the answer stays true when the network-state permission is not
        // granted, the manager is null or a failure is thrown; false comes only from a readable
        // state with no active network or with an unavailable one.
        boolean isAvailable = true;
        try {
            int networkStateCheck = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE);
            if (networkStateCheck == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
                if(null != connectivityManager){
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (null == info) {
                        isAvailable = false;
                    } else {
                        isAvailable = info.isAvailable() ? true : false;
                    }
                }
            }
        } catch (Throwable t) {
        }
        return isAvailable;
    }

    public static boolean isScreenOn(Context context) {
        try {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if(null != powerManager) {
                return powerManager.isInteractive();
            }
        }catch (Throwable t){

        }
        // A missing PowerManager or a thrown failure is reported as the screen being on.
        return true;
    }

    public static int isTestModel() {
        // Returns 1 or 0 rather than a boolean: 1 only when the release flag is unset and a fixed
        // file exists at the root of external storage.
        if(PropertyUtil.isProRelease()){
            return 0;
        }

        try {
            File f = new File("/sdcard/c.power.log");
            return f.exists() ? 1 : 0;
        } catch (Throwable t) {
            Log.e("SystemUtil", "isTestModel", t);
        }
        return 0;
    }

    public static boolean isWIFIAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        isAvailable = true;
                    }
                }
            }
        } catch (Throwable t) {
        }
        return isAvailable;
    }

    /**
     * Unlike PropertyUtil.getProperty, defaultVal is returned only when reflection throws; an
     * unset key returns whatever the one-argument get returns.
     */
    public static String readPropertyString(String key, String defaultVal) {
        String ret = null;
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertiesClass.getDeclaredMethod("get", String.class);
            get.setAccessible(true);
            ret = (String) get.invoke(null, key);
        } catch (Throwable t) {
            ret = defaultVal;
        }
        return ret;
    }

    private static String byte2String(byte[] data) {
        StringBuilder sb = new StringBuilder();
        if (null != data) {
            for (int i = 0; i < data.length; i++) {
                // Each byte is masked to 0..255 and printed as two lowercase hex digits, e.g.
                // {0x0a, (byte) 0xff} gives "0aff"; a null array gives "".
                sb.append(String.format("%02x", data[i] & 0xff));
            }
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return (null == s) || (s.length() <= 0);
    }

    private static String ip2s(int ip) {
        StringBuilder sb = new StringBuilder();
        sb.append(ip & 0xff).append(".");
        sb.append((ip >> 8) & 0xff).append(".");
        sb.append((ip >> 16) & 0xff).append(".");
        sb.append((ip >> 24) & 0xff);
        return sb.toString();
    }

    private static String replace(String s, String str1, String str2) {
        if (!empty(s)) {
            // replaceAll treats str1 as a regular expression; the ":" passed by getMACAddress has
            // no special meaning there.
            s = s.replaceAll(str1, str2);
        }
        return s;
    }

    private static boolean valid(String s) {
        // Rejects null, empty and zero-only strings such as "000000000000"; any other text, even
        // text that is not hex, is accepted.
        return !(empty(s) || s.matches("[0]+"));
    }

}
