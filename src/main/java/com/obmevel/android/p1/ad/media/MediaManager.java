/*
 * Holds a media key and a channel, both fixed in the constructor and read through getters; the
 * class implements Closeable.
 */
package com.obmevel.android.p1.ad.media;

import java.io.Closeable;

public class MediaManager implements Closeable{
    private final String mMediaKey;
    private final String mChannel;

    public MediaManager(String mediaKey, String channel){
        this.mMediaKey = mediaKey;
        this.mChannel = channel;
    }

    public String getMediaKey() {
        return mMediaKey;
    }

    public String getChannel() {
        return mChannel;
    }

    @Override
    public void close() {

    }
}
