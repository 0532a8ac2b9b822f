// Stand-in for the Pangle ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk.api.init;

import android.content.Context;

/** Init succeeds for a config with an app id; the ad classes answer every load with no fill. */
public final class PAGSdk {
    public interface PAGInitCallback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, PAGConfig config, PAGInitCallback callback) {
        if (config == null || config.appId == null || config.appId.isEmpty()) {
            callback.fail(4000, "empty app id");
        } else {
            callback.success();
        }
    }

    public static String getSDKVersion() {
        return "0.0.0-standin";
    }
}
