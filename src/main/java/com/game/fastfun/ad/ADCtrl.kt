/*
 * Starts the ad SDKs only once the user has accepted the agreement. A lock and a volatile flag
 * make repeat calls return early unless forced. The object also holds string key constants.
 */
package com.game.fastfun.ad

import android.util.Log
import com.game.fastfun.FastFunApp
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.DevicePrefs
import com.google.android.gms.ads.MobileAds
import com.obmevel.android.p1.AdxApiImpl
import com.obmevel.android.p1.ad.common.Hosts

/**
 * AD管理
 */
 object ADCtrl {
    const val TAG = "ADCtrl"
    /**
     * Volatile so the unlocked read in init and the isInitialized getter see a value written under
     * initLock by another thread.
     */
    @Volatile
    private var _isInitialized = false
    /**
     * 是否已初始化
     */
    val isInitialized: Boolean
        get() = _isInitialized

    /**
     * 打开开屏
     */
    const val GC_SPLSH_OPEN  = "GC_SPLSH_OPEN"
    /**
     * 推送开屏
     */
    const val GC_SPLSH_PUSH  = "GC_SPLSH_PUSH"
    /**
     * 原生广告轮播
     */
    const val GC_NATIVE_CAROUSEL  = "GC_NATIVE_CAROUSEL"
    /**
     * 原生广告列表
     */
    const val GC_NATIVE_LIST  = "GC_NATIVE_LIST"
    /**
     * 设置页面natovie广告
     */
    const val GC_NATIVE_SETTING  = "GC_NATIVE_SETTING"
    private val initLock = Any()


    /**
     * 初始化
     */
     fun init(
        force: Boolean = false
    ){
        // Fast path outside the lock; force = true skips it, so setup runs again even after
        // success.
        if (!force && _isInitialized) return
        synchronized(initLock) {
            runCatching {
                // 检查用户是否同意协议
                val userAgreed = DevicePrefs.getUserAgreement(AppContextHolder.appContext, false)
                if (!userAgreed) {
                    Log.i(TAG, "用户未同意协议，跳过广告初始化")
                    // Returning here leaves the flag false, so a call made after the user agrees
                    // can still initialize.
                    return
                }
                Log.i(TAG, "开始初始化广告SDK")
                Hosts.initHost("https://portal.example/")
                AdxApiImpl.getInstance().init(AppContextHolder.appContext, FastFunApp.getAppKey(), FastFunApp.getAppChannel())
                MobileAds.initialize(AppContextHolder.appContext)
                // Set only after all three setup calls return; any exception goes to onFailure,
                // which clears the flag so the next call retries.
                _isInitialized = true
                Log.i(TAG, "广告SDK初始化完成")
            }.onFailure { error ->
                Log.e(TAG, "广告初始化失败", error)
                // 初始化失败，重置标志，允许重试
                _isInitialized = false
            }
        }
    }
}
