/*
 * Returns random (version 4) UUID strings of 36 characters with hyphens, freshly generated on each
 * call.
 */
package com.obmevel.android.p1.common.utils;

import java.util.UUID;

public class UUIDUtils {

    /**
     * A new random id.
     */
    public static String getAsString() {
        return UUID.randomUUID().toString();
    }
}
