/*
 * Reads the channel from the system property debug.gamecenter.channel. It calls
 * android.os.SystemProperties through reflection because that class is not public SDK API.
 */
package com.game.fastfun.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class ChannelUtil {

    public static String getChannel() {
        String channel = getSystemProperty("debug.gamecenter.channel", "");

        // TextUtils.isEmpty treats null and the empty string alike.
        if (TextUtils.isEmpty(channel)) {
            return "";
        } else if ("unknown".equals(channel)) {
            return "";
        } else {
            return channel;
        }

    }

    public static String getSystemProperty(String key, String defaultValue) {
        try {
            try {
                Class<?> c = Class.forName("android.os.SystemProperties");
                Method get = c.getMethod("get", String.class, String.class);
                // defaultValue is returned for an unset key or when the lookup throws.
                return (String) (get.invoke(c, key, defaultValue));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable ignored) {
        }
        return defaultValue;
    }
}
