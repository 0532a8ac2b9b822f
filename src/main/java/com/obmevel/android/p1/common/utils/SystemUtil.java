package com.obmevel.android.p1.common.utils;

/**
 * The device fields of remoteconf's SystemUtils, under the name the slot request uses.
 */
public class SystemUtil extends SystemUtils {
}
