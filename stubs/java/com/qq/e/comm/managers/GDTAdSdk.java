// Stand-in for the GDT (Tencent) ad SDK (not served by a registry): only the members this project calls.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    /** Nothing to set up: the stand-in's ad classes answer every load with no fill. */
    public static void init(Context context, String appId) {
    }
}
