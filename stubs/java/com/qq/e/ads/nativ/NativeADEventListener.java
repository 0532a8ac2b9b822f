// Stand-in for the GDT (Tencent) ad SDK (not served by a registry): only the members this project calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/** The last two are implemented by one of the project's listeners only. */
public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();

    default void onADCTAViewClick() {
    }

    default void onADUnregister() {
    }
}
