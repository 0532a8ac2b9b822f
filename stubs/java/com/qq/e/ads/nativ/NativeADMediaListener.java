// Stand-in for the GDT (Tencent) ad SDK (not served by a registry): only the members this project calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/** The project implements it in two shapes, so the methods one shape lacks have defaults. */
public interface NativeADMediaListener {
    void onVideoInit();

    void onVideoLoading();

    default void onVideoReady() {
    }

    default void onVideoReady(long duration) {
    }

    default void onVideoLoaded(int videoDuration) {
    }

    void onVideoStart();

    void onVideoPause();

    void onVideoResume();

    void onVideoCompleted();

    void onVideoError(AdError error);

    void onVideoStop();

    default void onVideoClicked() {
    }
}
