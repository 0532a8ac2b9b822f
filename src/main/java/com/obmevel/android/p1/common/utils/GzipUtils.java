package com.obmevel.android.p1.common.utils;

/**
 * The plug-in's name for remoteconf's GZIP helpers (the same CryptoKit wrapping).
 */
public class GzipUtils extends com.android.manager.remoteconf.utils.GzipUtils {
}
