// Stand-in for the CSJ ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeAd {
    void render();

    interface AdInteractionListener {
        void onAdShow(TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdClicked(View view, TTNativeAd ad);
    }
}
