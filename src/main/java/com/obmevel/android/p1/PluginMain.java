/*
 * Static entry points that a host calls with both its own Context and the plugin's. getObject maps
 * a requested interface to an implementation, init and uninit only log the version and paths and
 * answer "OK", and the remaining methods return fixed answers.
 */
package com.obmevel.android.p1;

import android.content.Context;

import com.obmevel.android.api.IAdxApi;
import com.obmevel.android.p1.common.log.LOG;

public class PluginMain {
    private static final String TAG = "PluginMain";

    /**
     * Compares class names, not class objects, so an IAdxApi loaded by another class loader still
     * matches; each call builds a new AdxApiImpl.
     */
    public static Object getObject(Context hostContext, Context pluginContext, Class className) throws Exception {
        if (className.getName().equals(IAdxApi.class.getName())) {
            return new AdxApiImpl();
        } else {
            throw new Exception("unsupported class(" + className + ")");
        }
    }

    public static String init(Context hostContext, Context pluginContext, String dex, String dir) {
        LOG.i(TAG, "init: v=" + Release.VERSION + ", dex=" + dex + ", dir=" + dir);
        return "OK";
    }

    public static String uninit(Context hostContext, Context pluginContext, String dex, String dir) {
        LOG.i(TAG, "uninit: v=" + Release.VERSION + ", dex=" + dex + ", dir=" + dir);
        return "OK";
    }

    public static String getUuid(Context hostContext, Context pluginContext) {
        return "9abf693d549f4eb2b75df8a1772d513a";
    }

    public static String getSignature(Context hostContext, Context pluginContext) {
        return "302c0214241afd0b70230770ac42caba3e2ce9e12a23817e02147861b4928ed61d25b467b60c5e60614b8a39e13a";
    }

    /**
     * Returns true for every api value.
     */
    public static boolean support(Context hostContext, Context pluginContext, int api) {
        return true;
    }
}
