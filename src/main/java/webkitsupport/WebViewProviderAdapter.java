/*
 * Wraps one WebView's boundary provider in androidx.webkit's internal adapter and forwards the
 * listener calls to it. Adding a listener converts types on every incoming message: the message
 * data is copied into an app.webkit WebMessage, and androidx's reply proxy is wrapped in an
 * app.webkit ReplyProxy, so the listener's replies go back through the original proxy.
 */
package webkitsupport;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import app.webkit.ReplyProxy;
import app.webkit.WebMessage;
import app.webkit.WebViewCompat;

/**
 * Hands app.webkit's calls on one WebView to androidx.webkit's adapter.
 */
public final class WebViewProviderAdapter {

    private final androidx.webkit.internal.WebViewProviderAdapter impl;

    public WebViewProviderAdapter(WebViewProviderBoundaryInterface provider) {
        impl = new androidx.webkit.internal.WebViewProviderAdapter(provider);
    }

    public void addWebMessageListener(String jsObjectName, String[] allowedOriginRules,
                                      WebViewCompat.WebMessageListener listener) {
        // A new WebMessage and ReplyProxy are built for each message. Only the data is passed to
        // the listener, along with the view, origin and frame flag.
        impl.addWebMessageListener(jsObjectName, allowedOriginRules,
                (view, message, sourceOrigin, isMainFrame, reply) -> listener.onPostMessage(view,
                        new WebMessage(message.getData()), sourceOrigin, isMainFrame, new ReplyProxy() {
                            @Override
                            public void postMessage(String text) {
                                reply.postMessage(text);
                            }
                        }));
    }

    /**
     * The listener is removed by the same JavaScript object name that was given when it was added.
     */
    public void removeWebMessageListener(String jsObjectName) {
        impl.removeWebMessageListener(jsObjectName);
    }

    /**
     * No WebView offers this flag (WebViewFeatureChecker.FEATURE_FLAG is never supported).
     */
    public void setFeatureFlag(boolean flag) {
        throw WebViewFeatureChecker.getUnsupportedOperationException();
    }
}
