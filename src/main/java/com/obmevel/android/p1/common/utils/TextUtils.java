/*
 * Two nulls count as equal, while a null and a non-null do not. contains is false whenever either
 * argument is null.
 */
package com.obmevel.android.p1.common.utils;

/**
 * Null-safe string comparisons.
 */
public class TextUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean contains(String s, String part) {
        return s != null && part != null && s.contains(part);
    }
}
