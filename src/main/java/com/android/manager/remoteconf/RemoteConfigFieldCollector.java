/*
 * Uses reflection to read RemoteConfigField annotations from an object's own declared fields. Each
 * resolved key is recorded against its spKey in a static map shared across calls.
 */
package com.android.manager.remoteconf;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RemoteConfigFieldCollector {

    /**
     * Accumulates across calls, and a key collected again is overwritten by the later spKey. The
     * values are always spKey strings.
     */
    public static Map<String, Object> filedMap = new HashMap<>();

    public static void collectConfigFields(Object object) throws IllegalAccessException {
        long ms = System.currentTimeMillis();
        Map<String, Object> fieldMap = new HashMap<>();
        Class<?> clazz = object.getClass();
        Log.d("RemoteConfigField", "1...");
        // getDeclaredFields covers the runtime class only, so annotated fields inherited from
        // superclasses are skipped.
        for (Field field : clazz.getDeclaredFields()) {
            Log.d("RemoteConfigField", "2...");
            if (field.isAnnotationPresent(RemoteConfigField.class)) {
                Log.d("RemoteConfigField", "3...");
                String key;
                String spKey;
                RemoteConfigField annotation = field.getAnnotation(RemoteConfigField.class);
                if (annotation.key().isEmpty()) {
                    key = field.getName();
                } else {
                    key = annotation.key();
                }
                Log.d("RemoteConfigField", "field: key:" + key);
                if (annotation.spKey().isEmpty()) {
                    spKey = key;
                } else {
                    spKey = annotation.spKey();
                }
                Log.d("RemoteConfigField", "field: spKey:" + spKey);
                // Lets field.get read private fields; the value it reads is only logged.
                field.setAccessible(true);
                Log.d("RemoteConfigField", "field: value:" + field.get(object));
                fieldMap.put(key, spKey);
            }
        }
        Log.i("RemoteConfigField", "field collect cost:" + (System.currentTimeMillis() - ms));
        // The merge happens only after the loop finishes, so if field.get throws, none of this
        // object's fields reach filedMap. Example: field interval with spKey "sp_interval" maps
        // interval to sp_interval.
        filedMap.putAll(fieldMap);
    }
}
