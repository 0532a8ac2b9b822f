/*
 * A NativeExpressAd that takes its view from the shared cache's simple layout and, once an ad is
 * laid out, starts the base class's diffuse and button animations.
 */
package com.obmevel.android.p1.ad.gdt;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.obmevel.android.api.NativeExpressAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

public class GdtNativeUnifiedAD2 extends GdtNativeUnifiedBaseAD2 implements NativeExpressAd, GdtNativeUnifiedADCache.UnifiedADCacheListener {

    public GdtNativeUnifiedAD2(Activity activity) {
        super(activity);
    }

    public GdtNativeUnifiedAD2(Context context) {
        super(context);
    }

    @Override
    public View getAdView() {
        // Layout 1 selects the simple layout. unifiedADCache comes from the base class and must be
        // set before this call.
        return unifiedADCache.getAdView(1);
    }

    @Override
    public void setAdLayout(NativeUnifiedADData adData) {
        diffuseView.start();
        buttonAnimation(adBtnLayout);
    }

}
