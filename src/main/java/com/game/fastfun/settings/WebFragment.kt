/*
 * Shows a web page inside a WebView under a title bar, with a loading indicator and a network
 * error panel. newInstance stores the url, title, detailId and from values as arguments. initViews
 * installs the WebView settings and clients in setupWebView, reads those arguments, then either
 * shows the error panel or starts the first load. The WebViewClient callbacks switch the loading
 * view, error panel and WebView between visible and hidden, and send analytics events once per
 * load, guarded by errorReported and successReported. A delayed runnable on mainHandler hides the
 * loading view after 10 seconds if a page never finishes, and a locale change reloads the starting
 * url.
 */
package com.game.fastfun.settings

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.Locale

import analytics.Tracker

import app.binding.FragmentWebBinding

import com.game.fastfun.base.BaseFragment
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NetworkUtil
import com.google.android.gms.ads.MobileAds

class WebFragment : BaseFragment<FragmentWebBinding>() {
        /**
         * Starting address from the arguments. Every reload uses it, and main-frame error checks
         * compare against it by exact string equality.
         */
        private var url: String? = null
        private var title: String? = null
        /**
         * Latest address seen, set by onPageStarted and shouldOverrideUrlLoading. A navigation to
         * a different address resets the title.
         */
        private var currentUrl: String? = null
        private var detailId: String? = null
        private var from: String? = null
        /**
         * Logged in onReceivedSslError and set back to zero on each reload.
         */
        private var sslRetryCount = 0
        /**
         * Locale recorded at the end of initViews or at the last language change.
         * onConfigurationChanged compares the new locale with it.
         */
        private var lastLocale: Locale? = null

        /**
         * Set only at the end of initViews, so onConfigurationChanged does nothing until the views
         * and the first load are set up.
         */
        private var initialized = false

        /**
         * These flags limit each load to one failure event and one success event. onPageStarted
         * and both reload paths clear them, and a successful finish also clears errorReported.
         */
        private var errorReported = false
        private var successReported = false

        /**
         * Main-looper handler that posts and cancels hideLoadingTask.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        companion object {
            // Null values are stored as well. The keys must match the ones initViews reads.
            fun newInstance(url: String?, title: String?, detailId: String? = null, from: String? = null): WebFragment {
                val bundle = Bundle().apply {
                    putString("url", url)
                    putString("title", title)
                    putString("detailId", detailId)
                    putString("from", from)
                }
                return WebFragment().apply { arguments = bundle }
            }
        }

        override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentWebBinding {
            return FragmentWebBinding.inflate(inflater, container, false)
        }

        /**
         * setupWebView runs before loadUrl so the first load already uses these settings and
         * clients. The title starts empty and is filled later by onReceivedTitle or resetTitle.
         */
        override fun initViews(view: View) {
            binding.titleBar.title.paint.isFakeBoldText = true
            // Transparent background so the fragment's own background
            // shows until content paints.
            binding.webView.setBackgroundColor(Color.TRANSPARENT)

            binding.networkErrorLayout.setNetBtn.setOnClickListener { openWifiSettings() }
            binding.titleBar.picBtnBack.setOnClickListener {
                activity?.finish()
            }

            setupWebView()

            url = arguments?.getString("url")
            title = arguments?.getString("title")
            detailId = arguments?.getString("detailId")
            from = arguments?.getString("from")
            currentUrl = url

            binding.titleBar.title.text = ""

            // When offline, nothing is loaded here. Only a later onNetworkRestored call loads the
            // starting url.
            if (!NetworkUtil.isNetworkConnected(context)) {
                binding.networkErrorLayout.root.visibility = View.VISIBLE
                binding.loadingView.visibility = View.GONE
            } else {
                binding.networkErrorLayout.root.visibility = View.GONE
                binding.loadingView.visibility = View.VISIBLE
                url?.let {
                    FastFunLogger.info("WebFragment", "load url:$url")
                    binding.webView.loadUrl(it)
                }
            }

            // Recorded after the load is requested, so the first configuration change compares
            // against the locale the page was requested under.
            lastLocale = resources.configuration.locale
            initialized = true
        }

        private fun setupWebView() {
            // isPc selects one of two settings sets. The PC set swaps in a desktop browser user
            // agent and lets media play without a user gesture. The other set turns off zoom
            // support and uses default caching. Both sets enable JavaScript, DOM storage, wide
            // viewport and multiple windows.
            val isPc = isPcMode(context)
            FastFunLogger.info("WebFragment", "isPcMode:$isPc")
            MobileAds.registerWebView(binding.webView)

            val webSettings = binding.webView.settings

            if (isPc) {
                webSettings.javaScriptEnabled = true
                webSettings.domStorageEnabled = true
                webSettings.useWideViewPort = true
                webSettings.loadWithOverviewMode = true

                webSettings.userAgentString = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"

                webSettings.setSupportMultipleWindows(true)
                webSettings.builtInZoomControls = false
                webSettings.displayZoomControls = false
                webSettings.mediaPlaybackRequiresUserGesture = false
            } else {
                webSettings.javaScriptEnabled = true
                webSettings.builtInZoomControls = false
                webSettings.displayZoomControls = false
                webSettings.setSupportZoom(false)
                webSettings.cacheMode = WebSettings.LOAD_DEFAULT
                webSettings.domStorageEnabled = true
                webSettings.useWideViewPort = true
                webSettings.setSupportMultipleWindows(true)
                webSettings.loadWithOverviewMode = true
            }
            // A text zoom of 100 stops the system font scale from enlarging page text.
            // Compatibility mode lets WebView load some http sub-resources inside https pages.
            webSettings.textZoom = 100
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            binding.webView.webChromeClient = object : WebChromeClient() {
                private var customView: View? = null

                // WebView calls this for fullscreen content such as video. Only one custom view is
                // kept: a second request is dismissed at once through its callback. Otherwise the
                // WebView is hidden and the view is added to the root layout.
                override fun onShowCustomView(view: View, callback: CustomViewCallback?) {
                    super.onShowCustomView(view, callback)
                    if (customView != null) {
                        callback?.onCustomViewHidden()
                        return
                    }
                    customView = view
                    binding.webView.visibility = View.GONE
                    binding.root.addView(view)
                }

                // Makes the WebView visible again even when no custom view was showing, then
                // removes the stored view if there is one.
                override fun onHideCustomView() {
                    super.onHideCustomView()
                    binding.webView.visibility = View.VISIBLE
                    customView?.let {
                        binding.root.removeView(it)
                        customView = null
                    }
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    FastFunLogger.info("WebFragment", "onReceivedTitle title:$title")
                    setTitleText(title)
                }
            }

            binding.webView.webViewClient = object : WebViewClient() {
                // Cancels the 10-second timeout first. The loading view is hidden in both
                // branches. Progress 100 only decides whether the offline or the success handling
                // runs.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    FastFunLogger.info("WebFragment", "onPageFinished url:$url progress:${binding.webView.progress}")
                    mainHandler.removeCallbacks(hideLoadingTask)
                    if (binding.webView.progress == 100) {
                        // When offline at finish, the error panel is shown while the WebView stays
                        // visible.
                        if (!NetworkUtil.isNetworkConnected(context)) {
                            binding.webView.visibility = View.VISIBLE
                            binding.networkErrorLayout.root.visibility = View.VISIBLE
                        } else {
                            binding.networkErrorLayout.root.visibility = View.GONE
                            if (!successReported) {
                                successReported = true
                                // Here url is the finished page's parameter, but title is the
                                // fragment's argument title, not the page title.
                                Tracker.trackWithParams(
                                    mapOf(
                                        "url" to (url ?: ""),
                                        "title" to title,
                                        "id" to (detailId ?: ""),
                                        "from" to (from ?: ""),
                                        "status" to "success"
                                    ),
                                    "webDetailOpenSuccess"
                                )
                            }
                            // Cleared after a success, so a later failure in the same load can
                            // still be reported.
                            errorReported = false
                        }
                        binding.loadingView.visibility = View.GONE
                    } else {
                        binding.loadingView.visibility = View.GONE
                    }
                }

                // Every page start, redirects included, shows the loading view, resets both report
                // flags, schedules the timeout and sends a webViewEnter event.
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    FastFunLogger.info("WebFragment", "onPageStarted url:$url")
                    currentUrl = url
                    binding.loadingView.visibility = View.VISIBLE
                    errorReported = false
                    successReported = false
                    // Pages can start several times without finishing, so more than one copy may
                    // be queued. removeCallbacks clears every pending copy of this Runnable.
                    mainHandler.postDelayed(hideLoadingTask, 10000L)
                    Tracker.trackWithParams(
                        mapOf("url" to (url ?: ""), "title" to title, "id" to (detailId ?: ""), "from" to (from ?: "")),
                        "webViewEnter"
                    )
                }

                // This override has no url parameter, so url here is the fragment's starting
                // address. A failed sub-resource or a later page never counts as the main frame.
                override fun onReceivedError(view: WebView?, request: WebResourceRequest, error: WebResourceError?) {
                    super.onReceivedError(view, request, error)
                    FastFunLogger.info("WebFragment", "onReceivedError url: ${request.url}")
                    val mainUrl = url
                    val isMainFrame = request.url.toString() == mainUrl

                    // When offline, any failed request swaps the WebView for the error panel. When
                    // online, a failure is only reported, and the UI is left as it is.
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        binding.networkErrorLayout.root.visibility = View.VISIBLE
                        binding.loadingView.visibility = View.GONE
                        binding.webView.visibility = View.GONE
                    } else if (isMainFrame && !errorReported) {
                        errorReported = true
                        Tracker.trackWithParams(
                            mapOf(
                                "url" to (mainUrl ?: ""),
                                "title" to title,
                                "id" to (detailId ?: ""),
                                "from" to (from ?: ""),
                                "status" to "failed",
                                "reason" to "load_error"
                            ),
                            "webDetailOpenFailed"
                        )
                    }
                }

                // The certificate error's url is compared with the starting address. The error
                // panel appears only for that address. A failure event is sent only when the
                // device is online and none has been sent for this load.
                override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
                    FastFunLogger.info("WebFragment", "onReceivedSslError sslErrorRetryCount:$sslRetryCount")
                    val mainUrl = url
                    val isMainFrame = error.url == mainUrl
                    // Certificate errors are never bypassed; the load is cancelled
                    handler.cancel()
                    FastFunLogger.info("WebFragment", "onReceivedSslError")
                    if (isMainFrame) {
                        binding.networkErrorLayout.root.visibility = View.VISIBLE
                        binding.loadingView.visibility = View.GONE
                        binding.webView.visibility = View.GONE
                        if (NetworkUtil.isNetworkConnected(context) && !errorReported) {
                            errorReported = true
                            Tracker.trackWithParams(
                                mapOf(
                                    "url" to (mainUrl ?: ""),
                                    "title" to title,
                                    "id" to (detailId ?: ""),
                                    "from" to (from ?: ""),
                                    "status" to "failed",
                                    "reason" to "ssl_error"
                                ),
                                "webDetailOpenFailed"
                            )
                        }
                    }
                }

                @Suppress("OverridingDeprecatedMember")
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    FastFunLogger.info("WebFragment", "shouldOverrideUrlLoading url:$url")
                    if (startMail(url)) return true
                    if (!TextUtils.isEmpty(url)) {
                        if (currentUrl != url) {
                            currentUrl = url
                            FastFunLogger.info("WebFragment", "URL changed to: $url")
                            resetTitle()
                        }
                        view.loadUrl(url)
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }

            // When history exists, the back key is consumed on both down and up, but only the down
            // event calls goBack. So one press steps back exactly once. Without history, false
            // lets the host handle back.
            binding.webView.setOnKeyListener { _, keyCode, event ->
                if (event.keyCode == KeyEvent.KEYCODE_BACK && binding.webView.canGoBack()) {
                    if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener true
                    binding.webView.goBack()
                    true
                } else false
            }
        }

        /**
         * Reads a global settings integer that defaults to 0, so a missing setting, a null context
         * or any thrown error gives false.
         */
        private fun isPcMode(context: Context?): Boolean {
            try {
                return context?.let {
                    Settings.Global.getInt(it.contentResolver, "enable_bv_pc_mode", 0) != 0
                } ?: false
            } catch (t: Throwable) {
                FastFunLogger.errorWithThrowable("DensityUtil", "isPcMode", t)
            }
            return false
        }

        /**
         * Opened from the retry button on the error panel.
         */
        private fun openWifiSettings() {
            startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 0)
        }

        /**
         * The report flags are cleared so the new load can send its own success or failure event.
         */
        private fun reloadForLanguageChange() {
            // A language change reloads the starting page, not the page navigated to.
            url?.let { startUrl ->
                FastFunLogger.info("WebFragment", "Reloading with new language URL: $startUrl")
                this.sslRetryCount=0
                this.errorReported=false
                this.successReported=false
                binding.webView.loadUrl(startUrl)
            }
        }

        /**
         * A null or empty argument title leaves the current text unchanged.
         */
        private fun resetTitle(){
            title?.let {
                if(it.isNotEmpty()){
                    FastFunLogger.info("WebFragment","Resetting title to initial: $it")
                    binding.titleBar.title.text=it
                }
            }
        }

        /**
         * A null title is ignored, and an empty string clears the text.
         */
        private fun setTitleText(text:String?){
            text?.let {
                FastFunLogger.info("WebFragment","Setting title to: $it")
                binding.titleBar.title.text=it
            }
        }

        /**
         * A locale change is detected with Locale equality, so a region change alone also triggers
         * a reload. Any other change re-applies the viewport settings and asks the page to
         * re-layout.
         */
        override fun onConfigurationChanged(newConfig: Configuration) {
            super.onConfigurationChanged(newConfig)
            if (!initialized) {
                FastFunLogger.info("WebFragment", "Fragment not initialized yet, skipping configuration change")
                return
            }
            if (newConfig.locale != lastLocale) {
                lastLocale = newConfig.locale
                FastFunLogger.info("WebFragment", "Language changed, reloading WebView content")
                reloadForLanguageChange()
            } else {
                val webSettings = binding.webView.settings
                webSettings.useWideViewPort = true
                webSettings.loadWithOverviewMode = true
                // Calls the page's own onOrientationChange if it defines one, otherwise dispatches
                // a resize event. The script result is ignored.
                binding.webView.evaluateJavascript("""
            if (window.onOrientationChange) {
                window.onOrientationChange();
            } else {
                window.dispatchEvent(new Event('resize'));
            }
        """, null)
            }
        }

        /**
         * Returns true for a mailto link even when startActivity throws, for example when no email
         * app exists. The WebView then never tries to load the mailto address itself. Other urls
         * return false.
         */
        private fun startMail(url: String): Boolean {
            return try {
                if (url.startsWith("mailto:")) {
                    val i = Intent(Intent.ACTION_SENDTO)
                    i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    i.data = Uri.parse(url)
                    startActivity(i)
                    true
                } else false
            } catch (t: Throwable) {
                FastFunLogger.errorWithThrowable("WebFragment", "startMail", t)
                url.startsWith("mailto:")
            }
        }

        /**
         * Called from onViewReleased. It cancels the timeout and destroys the WebView without
         * detaching it, logging any error.
         */
        private fun uninitWebView() {
            try {
                mainHandler.removeCallbacks(hideLoadingTask)
                binding.webView.destroy()
            } catch (t: Throwable) {
                FastFunLogger.errorWithThrowable("WebFragment", "uninitWebView exception ", t)
            }
        }

        /**
         * The same Runnable instance is posted and removed, so removeCallbacks matches it by
         * identity.
         */
        private val hideLoadingTask = Runnable {
                binding?.loadingView?.visibility = View.GONE
            }

        /**
         * Fuller teardown than uninitWebView: it stops loading, clears history and cache (disk
         * files included), and detaches the WebView from its parent before destroying it.
         */
        fun destroyWebView() {
            FastFunLogger.info("WebFragment", "destroyWebView called")
            try {
                mainHandler.removeCallbacks(hideLoadingTask)
                binding.webView.stopLoading()
                binding.webView.clearHistory()
                binding.webView.clearCache(true)
                val parent = binding.webView.parent as? ViewGroup
                parent?.removeView(binding.webView)
                binding.webView.destroy()
                FastFunLogger.info("WebFragment", "WebView destroyed successfully")
            } catch (t: Throwable) {
                FastFunLogger.errorWithThrowable("WebFragment", "destroyWebView exception", t)
            }
        }

        /**
         * Release hook from BaseFragment that delegates to uninitWebView.
         */
        override fun onViewReleased() { uninitWebView() }

        /**
         * Reloads the starting url, not currentUrl, with fresh report flags. The WebView and error
         * panel visibility are reset even when url is null, and the loading view appears through
         * onPageStarted.
         */
        override fun onNetworkRestored() {
            url?.let {
                FastFunLogger.info("WebFragment", "load url:$url")
                this.sslRetryCount=0
                this.errorReported=false
                this.successReported=false
                binding.webView.loadUrl(it)
            }
            binding.webView.visibility = View.VISIBLE
            binding.networkErrorLayout.root.visibility = View.GONE
        }
    }
