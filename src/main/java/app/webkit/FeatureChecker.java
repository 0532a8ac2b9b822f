/*
 * Answers whether a named WebView feature is supported by forwarding the name to
 * WebViewFeatureChecker.
 */
package app.webkit;

import webkitsupport.WebViewFeatureChecker;

public abstract class FeatureChecker {
    public static boolean isFeatureSupported(String feature) {
        return WebViewFeatureChecker.isFeatureSupported(feature);
    }
}
