package com.obmevel.android.p1.ad.common;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Named background threads; NETWORK runs the plug-in's requests one after another.
 */
public enum Threads {
    NETWORK;

    private Handler mHandler;

    public synchronized boolean post(Runnable runnable) {
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("adx-" + name().toLowerCase());
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        return mHandler.post(runnable);
    }
}
