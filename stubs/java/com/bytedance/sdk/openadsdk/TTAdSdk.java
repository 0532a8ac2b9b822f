// Stand-in for the CSJ ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Holds the config given to init; the manager exists only after init. Every load reports no fill. */
public final class TTAdSdk {
    private static TTAdConfig sConfig;
    private static TTAdManager sManager;

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public interface TTAdManager {
        TTAdNative createAdNative(Context context);

        String getSDKVersion();
    }

    public static synchronized void init(Context context, TTAdConfig config) {
        sConfig = config;
        sManager = new Manager();
    }

    public static synchronized TTAdManager getAdManager() {
        return sManager;
    }

    public static void start(Callback callback) {
        if (sConfig == null || sConfig.appId == null || sConfig.appId.isEmpty()) {
            callback.fail(4000, "init not called or empty app id");
        } else {
            callback.success();
        }
    }

    private static final class Manager implements TTAdManager {
        @Override
        public TTAdNative createAdNative(Context context) {
            return new NoFill();
        }

        @Override
        public String getSDKVersion() {
            // This stub returns a fixed version string, whereas the real SDK reports its own
            // version.
            return "0.0.0-standin";
        }
    }

    /** Answers every request with an error callback on the main thread: the stand-in has no ads. */
    private static final class NoFill implements TTAdNative {
        private static final int NO_FILL = 204;
        private static final String MSG = "no fill (stand-in SDK)";

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        public void loadSplashAd(AdSlot slot, SplashAdListener l, int timeout) {
            // Every load here posts onError with code 204 to the main looper, whereas the real SDK
            // requests an ad and can deliver one.
            post(() -> l.onError(NO_FILL, MSG));
        }

        @Override
        public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener l) {
            post(() -> l.onError(NO_FILL, MSG));
        }

        @Override
        public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener l) {
            post(() -> l.onError(NO_FILL, MSG));
        }

        @Override
        public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener l) {
            post(() -> l.onError(NO_FILL, MSG));
        }

        @Override
        public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener l) {
            post(() -> l.onError(NO_FILL, MSG));
        }

        @Override
        public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener l) {
            post(() -> l.onError(NO_FILL, MSG));
        }

        @Override
        public void loadFeedAd(AdSlot slot, FeedAdListener l) {
            post(() -> l.onError(NO_FILL, MSG));
        }
    }
}
