/*
 * Forwards to the platform's WebView.getCurrentWebViewPackage; the private constructor blocks
 * instances.
 */
package webkitsupport;

import android.content.pm.PackageInfo;
import android.webkit.WebView;

/**
 * The installed WebView package.
 */
public final class WebViewPackageInfo {

    private WebViewPackageInfo() {
    }

    public static PackageInfo getCurrentWebViewPackage() {
        return WebView.getCurrentWebViewPackage();
    }
}
