// Stand-in for the Pangle ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk.api.model;

public class PAGErrorModel {
    private final String message;

    public PAGErrorModel(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
