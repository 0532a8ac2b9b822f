/*
 * Application class that first stores the application context in a shared holder, then does its
 * setup only in the main process. There it starts the ad cache, tracking, ads, remote
 * configuration, network monitoring, a crash-reporting handler and notification channels, and
 * tracks a start event a second later. The companion resolves the app channel and key used by
 * tracking and remote config, reads manifest meta-data, and tests for the main process by matching
 * the current pid to a process name.
 */
package com.game.fastfun

import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import analytics.Tracker
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.config.RemoteConfig
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.ChannelUtil
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NativeKeyHelper
import com.game.fastfun.utils.NetworkMonitorManager
import unnamed.AdCache

class FastFunApp : Application() {

    // 创建应用时已存在的默认未捕获异常处理器
    private val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()

    override fun onCreate() {
        super.onCreate()

        // 初始化AppContextHolder
        AppContextHolder.appContext = this.applicationContext
        Log.i("FastFunApp", "onCreate" + this.packageName)
        // 仅在主进程执行初始化逻辑
        if (isMainProcess(this)) {

            // The holder must be set before these steps, because initTracking and initRemoteConfig
            // call getAppChannel, which reads meta-data through it.
            AdCache.init(this)

            // 初始化统计系统
            initTracking()

            // 初始化广告系统
            initAds()

            //初始化远程配置
            initRemoteConfig()

            //初始化网络监控
            initNetworkMonitor()

            // 安装全局异常处理器
            installUncaughtHandler()

            //创建通知渠道
            createNotificationChannels()

            // The event is posted to the main looper with a 1000 ms delay, so it runs after
            // onCreate returns and after every initializer above.
            Handler(Looper.getMainLooper()).postDelayed({
                Tracker.track("application_start")
            }, 1000)

        }
    }

    override fun onTerminate() {
        super.onTerminate()

        // Both unregister calls share one try, so if the network monitor call throws, the tracking
        // callback stays registered.
        try {
            NetworkMonitorManager.unregisterNetworkMonitor(this.applicationContext)

            TrackCallbackImpl.unregister()
        } catch (e: Throwable) {
            FastFunLogger.errorWithThrowable("FastFunApp", "onTerminate",e)
        }
    }





    /**
     * 安装全局未捕获异常处理器
     */
    fun installUncaughtHandler() {
        // The new handler reports the throwable and then passes it to the handler that existed
        // when this object was built, so that handler's crash behavior still runs.
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            Tracker.reportError(throwable)
            defaultHandler.uncaughtException(thread, throwable)
        }
    }




    /**
     * 初始化广告
     */
    fun initAds() {
        ADCtrl.init()
    }

    /**
     * 配置读取
     */
    fun initRemoteConfig() {
        try {
            RemoteConfig.init()
            // init runs before initIfAllowed, which receives the app key, empty when the native
            // lookup failed, and the resolved channel.
            RemoteConfig.initIfAllowed(this, getAppKey(), getAppChannel())
        } catch (e: Throwable) {
            FastFunLogger.errorWithThrowable("FastFunApp", "initTrack",e)
        }
    }

    fun initNetworkMonitor() {
        try {
            NetworkMonitorManager.registerNetworkMonitor(this.applicationContext)
        } catch (e: Throwable) {
            FastFunLogger.errorWithThrowable("FastFunApp", "initNetworkMonitor",e)
        }
    }

    /**
     * 初始化统计系统
     */
    fun initTracking() {
        try {
            // If Tracker.init throws, the callback is not registered, and the error is logged
            // rather than ending onCreate.
            Tracker.init(applicationContext, getAppKey(), getAppChannel()) { }

            TrackCallbackImpl.register()

        } catch (e: Throwable) {
            FastFunLogger.errorWithThrowable("FastFunApp", "initTrack",e)
        }
    }

    fun createNotificationChannels() {
        // 创建默认的通知渠道
        val defaultChannelId = getString(R.string.default_notification_channel_id)
        val defaultChannelName = getString(R.string.default_notification_channel_name)
        val defaultChannelDescription = getString(R.string.default_notification_channel_description)

        val defaultChannel = NotificationChannel(
            defaultChannelId,
            defaultChannelName,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = defaultChannelDescription
            enableLights(true)
            enableVibration(true)
            // The values are alternating wait and vibrate times in milliseconds: wait 100, vibrate
            // 200, wait 300 and so on, 2500 ms in total.
            vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 100)
        }


        // 创建其他类型的渠道
        val otherChannel = NotificationChannel(
            "other_channel",
            "Other Notifications",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Miscellaneous notifications"
        }

        // 注册渠道到系统
        val notificationManager = getSystemService(NotificationManager::class.java)
        // Both channels are registered on every main-process start under the same two ids.
        notificationManager.createNotificationChannel(defaultChannel)
        notificationManager.createNotificationChannel(otherChannel)
    }

    companion object{

        /**
         * 获取渠道号  APP_CHANNEL
         */
        fun getAppChannel(): String {
            // 优先尝试通过 ChannelUtil 获取渠道号，否则读取 meta-data
            val apkChannel = ChannelUtil.getChannel()
            // An empty string counts as missing at each step: with a null or empty channel from
            // ChannelUtil and no APP_CHANNEL meta-data, the result is "GameCenter".
            val finalChannel = apkChannel?.takeIf { it.isNotEmpty() } ?: run {
                val metaData = readMetaData("APP_CHANNEL")
                metaData?.takeIf { it.isNotEmpty() } ?: "GameCenter"
            }
            FastFunLogger.error("FastFunApp", "APP_CHANNEL: $finalChannel")
            return finalChannel
        }

        /**
         * 从native 配置中获取应用key  APP_KEY
         */
        fun getAppKey(): String {
            // Callers get an empty string when the native lookup fails, the library failing to load
            // (an Error) included.
            return try {
                NativeKeyHelper.getAppKey()
            } catch (e: Throwable) {
                FastFunLogger.errorWithThrowable(
                    "FastFunApp",
                    "Failed to get APP_KEY from NDK, using fallback", e
                )
                ""
            }
        }

        fun readMetaData(key: String): String? {
            return try {
                // Any Exception yields null, as does a missing meta-data bundle or an absent key.
                AppContextHolder.appContext.packageManager.getApplicationInfo(
                    AppContextHolder.appContext.packageName,
                    PackageManager.GET_META_DATA
                ).metaData?.getString(key)
            } catch (e: Exception) {
                null
            }
        }


        /**
         * 判断是否为主进程
         */
        fun isMainProcess(context: Context): Boolean {
            val myPid = Process.myPid()
            // If ActivityManager is unavailable or lists no process with this pid, the name stays
            // empty and the result is false.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            val runningProcesses = am?.runningAppProcesses ?: emptyList()
            val processName =
                runningProcesses.firstOrNull { it.pid == myPid }?.processName ?: ""
            // Only a process named exactly after the package counts, so "pkg:push" compared with
            // "pkg" returns false.
            return processName == context.packageName
        }

        // 启动时间
        var launchTime = 0L

    }
}
