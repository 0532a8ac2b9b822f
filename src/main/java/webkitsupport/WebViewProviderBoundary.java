/*
 * Holds androidx.webkit's provider factory and exposes two of its calls. One creates the boundary
 * provider for a WebView, which WebViewProviderAdapter's constructor takes, and the other fetches
 * the statics interface. The constructor is package-private, so outside callers obtain instances
 * through WebViewProviderFactory.getFactory.
 */
package webkitsupport;

import android.webkit.WebView;

import androidx.webkit.internal.WebViewProviderFactory;

import org.chromium.support_lib_boundary.StaticsBoundaryInterface;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

/**
 * The parts of androidx.webkit's provider factory that app.webkit uses.
 */
public final class WebViewProviderBoundary {

    private final WebViewProviderFactory factory;

    WebViewProviderBoundary(WebViewProviderFactory factory) {
        this.factory = factory;
    }

    public WebViewProviderBoundaryInterface createWebView(WebView webView) {
        return factory.createWebView(webView);
    }

    public StaticsBoundaryInterface getStatics() {
        return factory.getStatics();
    }
}
