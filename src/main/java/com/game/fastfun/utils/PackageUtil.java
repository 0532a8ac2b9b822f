/*
 * Reads the app's version name and the current UI language from a Context. Either one comes back
 * as an empty string instead of throwing when it cannot be read.
 */
package com.game.fastfun.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Locale;

public final class PackageUtil {

    public static final PackageUtil INSTANCE = new PackageUtil();

    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            // A package may declare no version name, so null is turned into an empty string.
            if (versionName == null) {
                versionName = "";
            }
        } catch (Throwable e) {
            // Uses error, which logs regardless of LogSwitch, unlike the errorWithThrowable call
            // in getLanguage.
            FastFunLogger.INSTANCE.error( "PackageUtil", "get version name failed(Throwable): " + e);
            return "";
        }
        return versionName;
    }

    public static String getLanguage(Context context) {
        String lang = "";
        try {
            // Only the first, highest-priority locale counts, and its language code, such as en,
            // is returned.
            Locale l = context.getResources().getConfiguration().getLocales().get(0);
            if (l != null) {
                lang = l.getLanguage();
            }
        } catch (Throwable e) {
            FastFunLogger.INSTANCE.errorWithThrowable("PackageUtil", "getLanguage",e);
        }
        return lang;
    }

}
