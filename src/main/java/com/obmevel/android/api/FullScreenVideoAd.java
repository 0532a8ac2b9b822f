/*
 * Setters for slot size, orientation and two listeners, plus load, show and close; only load
 * declares a checked exception.
 */
package com.obmevel.android.api;

public interface FullScreenVideoAd extends IAd {

    void setSlotViewSize(int dpWidth, int dpHeight);

    void setOrientation(int orientation);

    void setOnAdEventListener(OnAdEventListener onAdEventListener);

    void setOnAdListener(OnAdListener onAdListener);

    void load() throws Exception;

    void show();

    void close();
}
