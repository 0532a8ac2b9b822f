/*
 * Logging gate read by FastFunLogger; isEnabled is hard-wired to true.
 */
package com.game.fastfun.utils;

public final class LogSwitch {

    public static final LogSwitch INSTANCE = new LogSwitch();

    public final boolean isEnabled() {
        return true;
    }
}
