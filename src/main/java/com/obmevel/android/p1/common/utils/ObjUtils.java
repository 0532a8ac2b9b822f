/*
 * The overloads for strings, object arrays, byte arrays and collections all treat null the same as
 * empty. join renders each element through StringBuilder.append, which follows String.valueOf.
 */
package com.obmevel.android.p1.common.utils;

import java.util.Collection;

/**
 * Null-or-empty checks and joining for the plug-in's values.
 */
public class ObjUtils {

    public static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean empty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean empty(byte[] array) {
        return array == null || array.length == 0;
    }

    public static boolean empty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Comma-separated; a null array gives "null".
     */
    public static String join(Object[] array) {
        if (array == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            // A null element appends as "null", and an empty array gives "".
            builder.append(array[i]);
        }
        return builder.toString();
    }
}
