package com.obmevel.android.p1.common.utils;

/**
 * The plug-in's name for remoteconf's system-property helpers.
 */
public class PropertyUtil extends com.android.manager.remoteconf.utils.PropertyUtil {
}
