/*
 * Static helpers for device and app identity: build fields, random IDs, an MD5 hex digest and a
 * string validity check. The package name and version values are cached in public static fields
 * after the first successful lookup.
 */
package com.android.manager.remoteconf.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

public class DeviceUtil {
    private static String TAG = "M1Util";

    private static boolean empty(String aString) {
        return aString == null || aString.length() <= 0;
    }

    public static String APK_VERSION_NAME;
    /**
     * -1 marks "not yet loaded". If the package lookup fails, the value stays -1 and the next call
     * tries again.
     */
    public static int APK_VERSION_CODE = -1;
    public static String APK_PKG_NAME;

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getMA() {
        return android.os.Build.MANUFACTURER;
    }

    public static String getPkgName(Context context) {
        if (TextUtils.isEmpty(APK_PKG_NAME))
            APK_PKG_NAME = context.getPackageName();

        return APK_PKG_NAME;
    }

    /**
     * Returns a fresh random value on each call, as 32 uppercase hex characters.
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().replaceAll("-", "").toUpperCase(Locale.getDefault());
    }

    public static String getVC() {
        return android.os.Build.VERSION.SDK_INT + "";
    }

    public static int getVersionCode(Context context) {
        if (APK_VERSION_CODE < 0) {
            try {
                final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                APK_VERSION_CODE = pinfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return APK_VERSION_CODE;
    }

    /**
     * Returns null if the lookup fails, because APK_VERSION_NAME is still unset then.
     */
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(APK_VERSION_NAME)) {
            try {
                final PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                APK_VERSION_NAME = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return APK_VERSION_NAME;
    }


    /**
     * Null or empty input gives "". Otherwise the result is 32 lowercase hex characters computed
     * over bytes in the platform default charset.
     */
    public static String md5(String str) {
        if (TextUtils.isEmpty(str))
            return "";

        try {
            // 获取加密对象
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // 获取加密后的数据，返回是个数组
            byte[] digest = instance.digest(str.getBytes());
            String result = "";
            for (byte b : digest) {
                // 与11111111进行与运算
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Rejects null, empty strings, all-zero strings such as "0" or "000", and the literal "null".
     * Strings such as "0a" or "100" pass.
     */
    public static boolean valid(String aValue) {
        return !empty(aValue) && !aValue.matches("[0]+") && !aValue.equals("null");
    }
}
