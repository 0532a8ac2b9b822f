package com.obmevel.android.p1.ad.apiad;

import com.obmevel.android.p1.ad.apiad.model.ApiResponse;

/**
 * Receives the results of ApiLoadAd.loadAd: the parsed response, or an error code (4000 for
 * network, 4001 for parse) with a message.
 */
public interface ApiNativeAdLoadListener {
    void onAdLoaded(ApiResponse response);
    void onError(int code, String message);
}
