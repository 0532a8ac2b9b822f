/*
 * Keeps one default-network callback registered with ConnectivityManager and forwards availability
 * changes to registered listeners. registerNetworkMonitor records the current state and installs
 * the callback only once. Callback events are posted to a main-thread coroutine scope before
 * listeners are called. unregisterNetworkMonitor removes the callback, so a later register creates
 * a fresh one.
 */
package com.game.fastfun.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** 网络监听管理器 */
object NetworkMonitorManager {

  /**
   * MainScope runs the dispatches on the main thread, so listeners are notified there rather than
   * on the connectivity callback thread.
   */
  private val scope: CoroutineScope = MainScope()
  private var networkAvailable = false
  private val listeners = mutableListOf<NetworkStateListener>()
  private var networkCallback: ConnectivityManager.NetworkCallback? = null
  /**
   * Set from the connectivity state at registration. If the device is already connected, the
   * immediate onAvailable delivered for the existing default network is dropped. If it is offline,
   * the first onAvailable is forwarded.
   */
  private var initialCallbackPending = true

  interface NetworkStateListener {
    fun onAvailable()
    fun onLost()
  }

  private fun checkNetworkConnected(context: Context): Boolean {
    return NetworkUtil.isNetworkConnected(context)
  }

  /**
   * 注册网络监听器
   *
   * @param context 需要注册的 context
   */
  fun registerNetworkMonitor(context: Context) {
    try {
      FastFunLogger.info("NetworkMonitorManager", "registerNetworkMonitor")
      val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      // 检查网络是否连接
      networkAvailable = checkNetworkConnected(context)

      // 注册网络监听器
      if (networkCallback == null) {
        initialCallbackPending = networkAvailable
        networkCallback =
          object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
              super.onAvailable(network)
              // 注册时网络已可用，忽略首次回调
              if (initialCallbackPending) {
                  initialCallbackPending = false
                  return
              }
              FastFunLogger.info(
                "NetworkMonitorManager",
                "onAvailable - Network is now available",
              )
              networkAvailable = true
              scope.launch { dispatchAvailable() }
            }

            override fun onLost(network: Network) {
              super.onLost(network)
              FastFunLogger.info("NetworkMonitorManager", "onLost - Network is lost")
              // onLost is never filtered, so every loss reaches the listeners.
              networkAvailable = false
              scope.launch { dispatchLost() }
            }
          }
        // This runs only when no callback is held, so registering again without unregistering does
        // not add a second callback.
        connectivityManager.registerDefaultNetworkCallback(networkCallback!!)
      }
    } catch (error: Throwable) {
      // Any Throwable is logged and swallowed, so callers are never interrupted.
      FastFunLogger.errorWithThrowable(
        "NetworkMonitorManager",
        "registerNetworkMonitor",
        error,
      )
    }
  }

  fun addListener(listener: NetworkStateListener) {
    listeners.add(listener)
  }

  fun removeListener(listener: NetworkStateListener) {
    listeners.remove(listener)
  }

  /**
   * 取消网络监听器注册
   *
   * @param context 取消注册的 context
   */
  fun unregisterNetworkMonitor(context: Context) {
    try {
      FastFunLogger.info("NetworkMonitorManager", "unregisterNetworkMonitor")
      val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
      networkCallback?.let {
        connectivityManager.unregisterNetworkCallback(it)
        networkCallback = null
      }
    } catch (error: Throwable) {
      FastFunLogger.errorWithThrowable(
        "NetworkMonitorManager",
        "unregisterNetworkMonitor",
        error,
      )
    }
  }

  private fun dispatchAvailable() {
    listeners.forEach { it.onAvailable() }
  }

  private fun dispatchLost() {
    listeners.forEach { it.onLost() }
  }
}
