/*
 * Shows a native express ad by loading a URL into a WebView that fills a container supplied by the
 * caller. The caller sets the container, whose Integer tag is read as a position, and the URL
 * before calling load. Only position 0 proceeds: on the UI thread it builds the WebView, starts a
 * 6-second failure timer and adds the view to the container. onPageStarted reports load success
 * and onPageFinished reports the ad as shown. When page JavaScript sends "Ad loaded successfully"
 * through AndroidBridge, the timer is cancelled, the WebView is registered with AdsWebViewManager
 * and an "AD" label is overlaid; close cancels the timer, destroys the WebView and empties the
 * container.
 */
package com.obmevel.android.p1.ad.adswebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obmevel.android.api.NativeExpressAd;
import com.obmevel.android.p1.ad.common.BasicAd;
import com.obmevel.android.p1.ad.common.UiUtils;
import com.obmevel.android.p1.ad.stub.SourceEnum;
import com.obmevel.android.p1.common.async.Implementable;
import com.obmevel.android.p1.common.log.LOG;

public class AdsNativeExpressAd extends BasicAd implements NativeExpressAd {


    private ViewGroup mContainer;
    /**
     * Slot index read from the container's tag in load. It stays -1 when the tag is null, and any
     * value other than 0 makes load report failure without loading anything.
     */
    private int mPosition = -1;
    private String url;
    /**
     * Timeout in seconds. loadExpressAd multiplies it by 1000 for postDelayed, so callFail runs
     * 6000 ms after loading starts unless a bridge success message, an SSL error or close removes
     * it first.
     */
    private static final int delayTime = 6;
    WebView mWebView;
    /**
     * isFinish and isStart make the shown and load-success callbacks fire at most once per
     * instance, even when the page starts or finishes again after a redirect. isFinish also
     * decides whether a navigation is treated as a click.
     */
    boolean isFinish = false;
    boolean isStart = false;

    public AdsNativeExpressAd(Context ctx) {
        super(ctx, "AdsNativeExpressAd");
    }

    public AdsNativeExpressAd(Activity ctx) {
        super(ctx, "AdsNativeExpressAd");
        this.mContext = ctx;
    }

    @Override
    public void setSlotViewSize(int width, int height) {
    }

    @Override
    public void setContainerView(ViewGroup container) {
        this.mContainer = container;
    }

    @Override
    public void setNewUserProtect(boolean isNewUserProtect) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void loadCache(int slotWidth) throws Exception {
        //ADS不支持load cache
    }

    @Override
    public void load(int slotWidth) throws Exception {

        // An invalid position id returns quietly, with no failure callback.
        if (INVALID_POSID.equals(mPosId))
        {
            return;
        }
        // The cast unboxes the tag, so a tag that is not an Integer throws ClassCastException.
        // mContainer must be set before load, because this line dereferences it.
        if(this.mContainer.getTag()!=null)
        {
            mPosition = (int) this.mContainer.getTag();
        }
        LOG.d(TAG, "load native express AD: mSlotWidth=" + slotWidth+","+mPosition);
        // Only position 0 gets a WebView. For example, a tag of 2 reports a load failure whose
        // message carries the URL and the delay, and then returns.
        if(mPosition!=0)
        {
            callbackOnLoadFail(SourceEnum.ADS_WEB.toString(), mPosId,"url showed="+url+",delayTime="+delayTime);
            return;
        }
        // Creating the WebView and changing views must happen on the UI thread, so the rest of
        // loading is posted there. load itself returns before the page loads.
        UiUtils.runOnUiThread(mContext, new Implementable("load") {
            @Override
            public void implement() {
                initWebView();
                callbackSetSdkVersion(SourceEnum.ADS_WEB.toString(), "1.0");
                loadExpressAd(mPosId);
            }
        });
    }

    @Override
    public void show() {
        // show only makes the container visible; loadExpressAd has already done this when it added
        // the WebView.
        if (mContainer != null) {
            mContainer.setVisibility(View.VISIBLE);
        } else {
            LOG.i(TAG, "AD not prepared ...");
        }
    }

    @Override
    public void close() {
        // close does nothing unless the container exists and is currently visible.
        if (mContainer != null && mContainer.getVisibility() == View.VISIBLE) {
            // Removing the timer first keeps callFail from reporting a load failure after the ad
            // has been closed.
            handler.removeCallbacks(callFail);
            if (mWebView!=null)
            {
                mWebView.destroy();
            }
            removeAdViews();
            callbackOnClosed(SourceEnum.ADS_WEB.toString(), mPosId);
        }
    }

    private void loadExpressAd(String posId) {
        LOG.i(TAG, "load native express AD: posId=" + posId+","+url+","+mPosition);
        // The timer is posted before the load starts, so a page that never sends the success
        // message through the bridge is still failed after delayTime seconds.
        handler.postDelayed(callFail,delayTime*1000);
        // Clears whatever an earlier load left in the container before the new WebView is added.
        removeAdViews();
        callbackToLoad(SourceEnum.ADS_WEB.toString(), posId);
        // loadUrl starts the page load asynchronously; the WebViewClient callbacks installed in
        // initWebView report its progress.
        mWebView.loadUrl(url);
        mContainer.setVisibility(View.VISIBLE);
        // The WebView fills the container and is centered in it.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mContainer.addView(mWebView,layoutParams);
    }

    /**
     * Bound to the main looper, so callFail and the label Runnable run on the UI thread even when
     * they are posted from the JavaScript bridge thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    Runnable callFail = new Runnable() {
        @Override
        public void run() {
            LOG.d(TAG,"callFail timeout="+mPosition+","+delayTime);
            // The failure message carries the URL and the delay; the WebView is then destroyed,
            // which stops any further page callbacks from it.
            callbackOnLoadFail(SourceEnum.ADS_WEB.toString(), mPosId,"load url timeout="+url+",delayTime="+delayTime);
            if(mWebView!=null)
            {
                mWebView.destroy();
            }
        }
    };

    private void removeAdViews() {
        // The removal is posted to the UI thread so this method can be called from any thread. A
        // null container is skipped.
        UiUtils.runOnUiThread(mContext, new Implementable("removeAdViews") {
            @Override
            public void implement() {
                if (mContainer != null) {
                    mContainer.removeAllViews();
                }
            }
        });
    }

    private void initWebView()
    {
        // A new WebView is created on each load, using mContext.
        mWebView = new WebView(mContext);
        WebSettings webSettings = mWebView.getSettings();

        // JavaScript must be enabled for the page to call the AndroidBridge interface that is
        // registered below.
        webSettings.setJavaScriptEnabled(true);
        //支持缓存
        webSettings.setDomStorageEnabled(true);
        //设置数据可用
        webSettings.setDatabaseEnabled(true);

        //硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Exposes JsBridge to page scripts as AndroidBridge; its sendDataToAndroid is the success
        // path that cancels the timeout.
        mWebView.addJavascriptInterface(new JsBridge(), "AndroidBridge");
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The chrome client only logs the page title; progress changes go to the default
                // behaviour.
                LOG.d(TAG,"title=="+title);
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LOG.d(TAG,"onPageFinished");
                // The first finished page reports the ad as shown. Setting isFinish switches every
                // later navigation to click handling.
                if(!isFinish)
                {
                    isFinish = true;
                    callbackOnAdShowed(SourceEnum.ADS_WEB.toString(), mPosId);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LOG.d(TAG,"onPageStarted");
                super.onPageStarted(view, url, favicon);

                // The first page start is reported as a load success tagged "webview", before the
                // page content has finished loading.
                if (!isStart)
                {
                    isStart = true;
                    callbackOnLoadSuccess(SourceEnum.ADS_WEB.toString(), mPosId, "webview");
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Resource errors and HTTP errors are only logged and leave the timer running. A
                // failing page therefore ends in callFail after the timeout, unless the bridge
                // reports success first.
                super.onReceivedError(view, request, error);
                LOG.d(TAG,"onReceivedError=="+error.getDescription());

            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LOG.d(TAG,"onReceivedHttpError=="+errorResponse.getStatusCode()+","+errorResponse.getReasonPhrase());
            }

            // Any certificate error cancels the load and reports failure. The timeout is removed.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                LOG.d(TAG,"onReceivedSslError=="+handler.toString());
                handler.cancel();
                // The outer class is named because the parameter called handler hides the
                // main-thread Handler field.
                AdsNativeExpressAd.this.handler.removeCallbacks(callFail);
                callbackOnLoadFail(SourceEnum.ADS_WEB.toString(), mPosId,"onReceivedSslError");
            }

            // Before the first page finishes, navigation stays in the WebView. Afterwards each
            // navigation counts as a click and is opened in an external activity. The click
            // callback receives the position id. NEW_TASK lets mContext
            // be a non-Activity context.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LOG.d(TAG,"request="+request.getUrl());
                if(isFinish)
                {
                    callbackOnAdClicked(SourceEnum.ADS_WEB.toString(), mPosId);
                    Intent intent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                    return true;
                }
                // Returning the default lets the WebView load the URL itself while the first page
                // has not yet finished.
                return super.shouldOverrideUrlLoading(view, request);

            }
        });
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, which is why the UI work
     * is posted to handler.
     */
    public class JsBridge {
        @JavascriptInterface
        public void sendDataToAndroid(String data) {
            LOG.d(TAG,"data=="+data);
            // The string must match exactly; any other message is only logged.
            if("Ad loaded successfully".equals(data))
            {
                handler.removeCallbacks(callFail);
                // Registering the WebView lets AdsWebViewManager.removeWebView destroy it later.
                AdsWebViewManager.getInstance().addAdsWeb(mWebView);
                // The "AD" label is added after the WebView, so it is drawn above it in the
                // container.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        TextView textView = new TextView(mContext);
                        textView.setText("AD");
                        textView.setTextColor(Color.WHITE);
                        textView.setBackgroundColor(Color.parseColor("#FFCC66"));
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        mContainer.addView(textView,layoutParams);
                    }
                });
            }
        }
    }

}
