package webkitsupport;

import androidx.webkit.internal.WebViewGlueCommunicator;

/**
 * The factory of the installed WebView's support library glue.
 */
public final class WebViewProviderFactory {

    private WebViewProviderFactory() {
    }

    public static WebViewProviderBoundary getFactory() {
        return new WebViewProviderBoundary(WebViewGlueCommunicator.getFactory());
    }
}
