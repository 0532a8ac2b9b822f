/*
 * Obtains the system WebView user-agent string by creating a temporary WebView on the main thread,
 * reading its settings and then destroying it.
 */
package com.game.fastfun.utils

import android.content.Context
import android.webkit.WebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceUtil {

  /**
   * 加载 UserAgent
   */
  suspend fun getAgent(context: Context): String {
    var userAgent = ""
    // WebView 需在主线程创建
    withContext(Dispatchers.Main) {
      val webView = WebView(context)
      userAgent = webView.getSettings().getUserAgentString()
      webView.destroy()
    }
    return userAgent
  }
}
