// Stand-in for the Pangle ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk.api.banner;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class PAGBannerAd {
    /** The stand-in has no ads: the listener gets an error on the main thread. */
    public static void loadAd(String placementId, PAGBannerRequest request, PAGBannerAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(204, "no fill (stand-in SDK)"));
    }

    public abstract void setAdInteractionListener(PAGBannerAdInteractionListener listener);

    public abstract View getBannerView();

    public abstract void destroy();
}
