/*
 * Starts the Audience Network SDK only when AudienceNetworkAds reports it is not yet initialized.
 * The SDK debugger is switched on first if logging is enabled. A new instance of this class is
 * registered as the init listener, and its onInitialized logs the result message under the tag
 * FBAudienceNetwork.
 */
package com.obmevel.android.p1.ad.facebook;

import android.content.Context;

import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.obmevel.android.p1.common.log.LOG;

public class AudienceNetworkInitializeHelper implements AudienceNetworkAds.InitListener {
    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            if (LOG.isEnabled()) {
                AdSettings.turnOnSDKDebugger(context);
            }

            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener(new AudienceNetworkInitializeHelper())
                    .initialize();
        }
    }

    @Override
    public void onInitialized(AudienceNetworkAds.InitResult result) {
        LOG.d("FBAudienceNetwork", result.getMessage());
    }
}
