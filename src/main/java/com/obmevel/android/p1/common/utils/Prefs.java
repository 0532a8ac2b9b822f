package com.obmevel.android.p1.common.utils;

/**
 * The plug-in's name for remoteconf's device.prefs (the device uuid is shared).
 */
public class Prefs extends com.android.manager.remoteconf.utils.Prefs {
}
