/*
 * Loads the nativekey library on first use and exposes a native key getter.
 */
package com.game.fastfun.utils

/**
 * 获取 Appkey 的工具类
 */
object NativeKeyHelper {
  init {
    System.loadLibrary("nativekey")
  }

  external fun getAppKey(): String
}
