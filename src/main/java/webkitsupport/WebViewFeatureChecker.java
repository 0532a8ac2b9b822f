/*
 * Wraps androidx.webkit feature names in fixed constants, so callers ask isSupported without
 * handling the strings. isSupported tests for null before asking androidx.webkit, so the constant
 * built with null gets false without any lookup. The private constructor limits instances to these
 * three.
 */
package webkitsupport;

import androidx.webkit.WebViewFeature;
import androidx.webkit.internal.WebViewFeatureInternal;

/**
 * The WebView features app.webkit checks, answered by androidx.webkit. FEATURE_FLAG names no
 * WebView feature, so it is never supported.
 */
public final class WebViewFeatureChecker {

    public static final WebViewFeatureChecker WEB_MESSAGE_LISTENER = new WebViewFeatureChecker(WebViewFeature.WEB_MESSAGE_LISTENER);

    public static final WebViewFeatureChecker MULTI_PROCESS = new WebViewFeatureChecker(WebViewFeature.MULTI_PROCESS);

    public static final WebViewFeatureChecker FEATURE_FLAG = new WebViewFeatureChecker(null);

    private final String feature;

    private WebViewFeatureChecker(String feature) {
        this.feature = feature;
    }

    public boolean isSupported() {
        return feature != null && isFeatureSupported(feature);
    }

    public static boolean isFeatureSupported(String feature) {
        return WebViewFeature.isFeatureSupported(feature);
    }

    /**
     * Returns androidx.webkit's exception for callers to throw.
     * WebViewProviderAdapter.setFeatureFlag throws it.
     */
    public static UnsupportedOperationException getUnsupportedOperationException() {
        return WebViewFeatureInternal.getUnsupportedOperationException();
    }
}
