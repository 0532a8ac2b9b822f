/*
 * Static WebView helpers that call into the WebView provider after a feature check. Each feature
 * method first asks WebViewFeatureChecker whether its feature is supported, and if not, throws the
 * checker's UnsupportedOperationException. Otherwise it wraps a provider, created by the factory
 * for that WebView, in a WebViewProviderAdapter and calls it. The listener interface receives
 * messages posted from page script, along with the source origin, a main-frame flag and a reply
 * proxy.
 */
package app.webkit;

import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import webkitsupport.WebViewPackageInfo;
import webkitsupport.WebViewProviderAdapter;
import webkitsupport.WebViewProviderBoundary;
import webkitsupport.WebViewProviderFactory;
import webkitsupport.WebViewFeatureChecker;

import java.util.Set;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public abstract class WebViewCompat {

    public static final Uri WILDCARD_ORIGIN = Uri.parse("*");

    public static final Uri EMPTY_ORIGIN = Uri.parse("");

    public interface WebMessageListener {
        void onPostMessage(WebView view, WebMessage message,
                           Uri sourceOrigin, boolean isMainFrame,
                           ReplyProxy replyProxy);
    }

    /**
     * When the feature is missing, this throws before touching the WebView, so callers can check
     * support first or catch UnsupportedOperationException.
     */
    public static void addWebMessageListener(WebView webview, String jsObjectName,
    		Set allowedOriginRules, WebMessageListener listener) {
        if (!WebViewFeatureChecker.WEB_MESSAGE_LISTENER.isSupported()) {
            throw WebViewFeatureChecker.getUnsupportedOperationException();
        }

        WebViewProviderAdapter webviewAdapter = getProviderAdapter(webview);
        // The set is copied into a String array; an element that is not a String makes toArray
        // throw ArrayStoreException.
        String[] originRules = (String[]) allowedOriginRules.toArray(new String[]{});
        webviewAdapter.addWebMessageListener(jsObjectName, originRules, listener);
    }

    public static void removeWebMessageListener(WebView webview,
                                                String jsObjectName) {
        if (!WebViewFeatureChecker.WEB_MESSAGE_LISTENER.isSupported()) {
            throw WebViewFeatureChecker.getUnsupportedOperationException();
        }

        WebViewProviderAdapter webviewAdapter = getProviderAdapter(webview);
        webviewAdapter.removeWebMessageListener(jsObjectName);
    }

    /**
     * Each call creates a new provider and adapter; nothing is cached between calls.
     */
    public static WebViewProviderAdapter getProviderAdapter(WebView webview) {
        return new WebViewProviderAdapter(createProvider(webview));
    }

    public static WebViewProviderBoundaryInterface createProvider(WebView webview) {
        return getFactory().createWebView(webview);
    }

    public static WebViewProviderBoundary getFactory() {
        return WebViewProviderFactory.getFactory();
    }

    public static PackageInfo getCurrentWebViewPackage() {
        return WebViewPackageInfo.getCurrentWebViewPackage();
    }

    public static boolean isMultiProcessEnabled() {
        if (!WebViewFeatureChecker.MULTI_PROCESS.isSupported()) {
            throw WebViewFeatureChecker.getUnsupportedOperationException();
        }

        // Unlike the other checks, this asks the factory's statics instead of a per-WebView
        // provider.
        return getFactory().getStatics().isMultiProcessEnabled();
    }

    public static void setFeatureFlag(WebView webview, boolean flag) {
        if (!WebViewFeatureChecker.FEATURE_FLAG.isSupported()) {
            throw WebViewFeatureChecker.getUnsupportedOperationException();
        }

        WebViewProviderAdapter webviewAdapter = getProviderAdapter(webview);
        webviewAdapter.setFeatureFlag(flag);
    }
}
