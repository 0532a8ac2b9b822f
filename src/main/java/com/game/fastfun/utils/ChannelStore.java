/*
 * Keeps one channel string in a static field shared by every instance; it stays null until
 * setChannel is called.
 */
package com.game.fastfun.utils;

public final class ChannelStore {

    public static final ChannelStore INSTANCE = new ChannelStore();

    public static String channel = null;

    public final String getChannel() {
        return channel;
    }

    public final void setChannel(String c) {
        this.channel = c;
    }
}
