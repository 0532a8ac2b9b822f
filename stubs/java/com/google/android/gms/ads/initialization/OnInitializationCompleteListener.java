// Stand-in for the Google Mobile Ads SDK (not served by a registry): only the members this project calls.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
