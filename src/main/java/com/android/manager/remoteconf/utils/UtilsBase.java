/*
 * Empty abstract base with only a no-argument constructor; it adds no behaviour.
 */
package com.android.manager.remoteconf.utils;

public abstract class UtilsBase {
    public UtilsBase() {
    }
}
