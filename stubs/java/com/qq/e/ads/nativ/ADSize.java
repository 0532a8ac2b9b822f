// Stand-in for the GDT (Tencent) ad SDK (not served by a registry): only the members this project calls.
package com.qq.e.ads.nativ;

public class ADSize {
    public ADSize(int widthDp, int heightDp) {
    }
}
