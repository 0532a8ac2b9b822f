/*
 * Runnable that hands the stored name and map to a_2.meta with code 222. When that returns a
 * non-empty byte array and l0_2.a() is non-empty, it passes those bytes to a new k0 through a(1,
 * 2, bytes).
 */
package com.welvarix.ssdk.ces;

import android.content.Context;
import android.text.TextUtils;

import com.welvarix.ssdk.k0;
import com.welvarix.ssdk.l0_2;

import java.util.Map;

public class c_2 implements Runnable {
    private Context a;
    private String b;
    private Map<String, Object> c;

    public c_2(Context context, String name, Map<String, Object> params) {
        this.a = context;
        this.b = name;
        this.c = params;
    }

    @Override
    public void run() {
        // Every Throwable, including a failed byte[] cast, is swallowed, so run always ends
        // silently.
        try {
            byte[] bArr = (byte[]) a_2.meta(222, a, new Object[]{this.b, this.c});
            if (bArr != null && bArr.length > 0 && !TextUtils.isEmpty(l0_2.a())) {
                new k0(this.a, null).a(1, 2, bArr);
            }
        } catch (Throwable e) {
        }
    }

}
