/*
 * Interstitial ad type for the API source. It meets the InterstitialAd interface with empty
 * methods: load, show, close and both setters return without doing anything, leaving only the
 * state that the BasicAd constructor sets.
 */
package com.obmevel.android.p1.ad.apiad;

import android.app.Activity;

import com.obmevel.android.api.InterstitialAd;
import com.obmevel.android.p1.ad.common.BasicAd;

public class ApiInterstitialAd extends BasicAd implements InterstitialAd {


    public ApiInterstitialAd(Activity ctx) {
        super(ctx, "ApiInterstitialAd");
    }

    @Override
    public synchronized void load() throws Exception {
    }

    @Override
    public void show() {

    }

    @Override
    public synchronized void close() {
    }

    @Override
    public void setSlotViewSize(int width, int height) {
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }


}
