/*
 * Holds the plugin version that PluginMain logs, and a GDT SDK version string.
 */
package com.obmevel.android.p1;

public class Release {
    public static final int VERSION = 1000;
    public static final String GDT_SDK_VERSION = "4.310.1180";
}
