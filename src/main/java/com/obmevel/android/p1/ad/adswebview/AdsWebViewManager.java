package com.obmevel.android.p1.ad.adswebview;

import android.webkit.WebView;

import com.obmevel.android.p1.AdxApiImpl;

import java.util.HashSet;

/**
 * Process-wide registry of ad WebViews that reported a successful load, so they can be destroyed
 * together.
 */
public class AdsWebViewManager {
    private static AdsWebViewManager INSTANCE;

    HashSet<WebView> webViewHashSet = new HashSet<>();

    /**
     * Get an instance of AdsWebViewManager.
     *
     * @return  A shared global instance of AdsWebViewManager.
     */
    public static AdsWebViewManager getInstance() {
        // Locks on the AdxApiImpl class, so this shares a lock with any code that synchronizes on
        // that class.
        synchronized (AdxApiImpl.class) {
            if (INSTANCE == null) {
                INSTANCE = new AdsWebViewManager();
            }
        }
        return INSTANCE;
    }
    public void addAdsWeb(WebView webView)
    {
        webViewHashSet.add(webView);
    }

    /**
     * Destroys every registered WebView and removes them from the set.
     */
    public void removeWebView()
    {
        for (WebView webView:webViewHashSet) {
            if (null!=webView)
            {
                webView.destroy();
            }
        }
        webViewHashSet.clear();
    }
}
