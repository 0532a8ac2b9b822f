package com.obmevel.android.p1.common.utils;

/**
 * The plug-in's name for remoteconf's stream helpers.
 */
public class IoUtils extends com.android.manager.remoteconf.utils.IoUtils {
}
