// Stand-in for the Pangle ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk.api.open;

public class PAGAppOpenRequest {
    public void setTimeout(int timeoutMs) {
    }
}
