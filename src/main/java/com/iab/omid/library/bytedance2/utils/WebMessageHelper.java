package com.iab.omid.library.bytedance2.utils;

import android.webkit.WebView;

import java.util.Set;

import androidx.webkit.WebViewCompat;

public class WebMessageHelper {

    /**
     * 添加消息监听器
     *
     * @param webView      页面
     * @param jsObjectName jsobj名称
     * @param rules        允许的主机规则
     * @param listener     具体监听器API
     */
    public void addMessageListener(WebView webView, String jsObjectName,
            Set<String> rules, WebViewCompat.WebMessageListener listener) {
        WebViewCompat.addWebMessageListener(webView, jsObjectName, rules, listener);
    }

    /**
     * 删除消息监听器
     *
     * @param webView      页面
     * @param jsObjectName jsobj名称
     */
    public void removeMessageListener(WebView webView, String jsObjectName) {
        WebViewCompat.removeWebMessageListener(webView, jsObjectName);
    }
}
