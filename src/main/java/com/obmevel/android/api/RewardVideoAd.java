/*
 * Like the full-screen ad but without size or orientation setters, and with getRewarded; only load
 * declares a checked exception.
 */
package com.obmevel.android.api;

public interface RewardVideoAd extends IAd {

    void setOnAdEventListener(OnAdEventListener onAdEventListener);

    void setOnAdListener(OnAdListener onAdListener);

    void load() throws Exception;

    void show();

    boolean getRewarded();
}
