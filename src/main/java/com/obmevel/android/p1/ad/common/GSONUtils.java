/*
 * Static helpers that convert between JSON text and Java objects. Every call builds a fresh Gson
 * with default settings, so no instance or configuration is shared between calls. toJsonSafe
 * differs from toJson only in how it handles failures.
 */
package com.obmevel.android.p1.ad.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * @brief JSON 转换工具类
 */
public class GSONUtils {

    public static <T> T fromJson(String json, Class<T> t) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, t);
    }

    public static <T> T fromJson(String json) {
        Type type = new TypeToken<T>() {
        }.getType();
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object object) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(object);
    }

    /**
     * Any exception thrown during serialization is swallowed and the empty string is returned
     * instead.
     */
    public static String toJsonSafe(Object object) {
        try {
            Gson gson = new GsonBuilder().create();
            return gson.toJson(object);
        } catch (Exception e) {
            return "";
        }
    }
}
