/*
 * Holds a mutable static logging flag, true by default, returned by isEnabled.
 */
package com.game.fastfun.utils;

public final class LogConfig {

    public static final LogConfig INSTANCE = new LogConfig();

    public static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

}
