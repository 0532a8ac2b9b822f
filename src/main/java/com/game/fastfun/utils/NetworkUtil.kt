/*
 * Reports whether the active network exists and is available. It returns false for a null context
 * or any thrown error, after logging it.
 */
package com.game.fastfun.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

  /** 判断网络是否连接 */
  fun isNetworkConnected(context: Context?): Boolean {
    var isConnected = false
    try {
      if (context != null) {
        val connectivityManager =
          context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        // A null active network means there is no default connection, so the result stays false.
        if (networkInfo != null && networkInfo.isAvailable) {
          isConnected = true
        }
      } else {
        FastFunLogger.error("NetWorkUtil", "isNetworkConnected context is null")
      }
    } catch (e: Throwable) {
      FastFunLogger.errorWithThrowable("NetWorkUtil", "isNetworkConnected exception", e)
    }
    return isConnected
  }
}
