// Stand-in for the CSJ ad SDK (not served by a registry): only the members this project calls.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    /** Implemented in two shapes by the project, so the methods one shape lacks have defaults. */
    interface DislikeInteractionCallback {
        default void onShow() {
        }

        default void onSelected(int position, String value) {
        }

        default void onSelected(int position, String value, boolean enforce) {
        }

        void onCancel();
    }
}
