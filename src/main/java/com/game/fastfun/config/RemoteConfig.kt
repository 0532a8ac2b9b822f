/*
 * Reads per-feature JSON strings from RemoteConf, parses them with Gson into HotGamesConfig,
 * HomeConfig or SplashConfig, and ANDs each feature's on flag with the global GC switch. Every
 * feature getter first calls getGCConfig and then reads its own key, so one lookup reads and
 * parses two values. Nothing is cached, and a new Gson is built per parse. A missing, empty or
 * unparsable value falls back to a default whose on is DEFAULT_SWITCH_VALUE. initIfAllowed starts
 * RemoteConf only when the stored user agreement is true, and init hands a RemoteConfigFields
 * instance to RemoteConfigFieldCollector.
 */
package com.game.fastfun.config

import android.app.Application
import android.content.Context
import com.android.manager.remoteconf.RemoteConf
import com.android.manager.remoteconf.RemoteConfigFieldCollector
import com.game.fastfun.utils.DevicePrefs
import com.game.fastfun.utils.FastFunLogger
import com.google.gson.Gson

object RemoteConfig {



     /**
      * Reads CAT_CONFIG into a HotGamesConfig and falls back to on=DEFAULT_SWITCH_VALUE, ts 0, p
      * 1, interval 3. For example, a global {"on":false} with a category {"on":true} gives on
      * false.
      */
     fun getCategoryConfig(context: Context): HotGamesConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取分类特定开关状态
        val spString = RemoteConf.get().getConfValue(context, CAT_CONFIG)?.takeIf { it.isNotEmpty() }

        // takeIf turns "" into null, so an empty string takes the default path like a missing one.
        // runCatching keeps a Gson parse exception from propagating, and getOrNull makes a failure
        // null so the elvis picks the default. A JSON that parses but omits fields does not take
        // values from the default object; the default is used only when the whole parse is skipped
        // or fails.
        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "CategoryConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, HotGamesConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse CategoryConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            // Same defaults as getHotGamesConfig, so both features behave alike when unset.
            HotGamesConfig(DEFAULT_SWITCH_VALUE, 0, 1, 3)
        }).apply {
            // 分类开关必须打开，且全局开关也打开才生效
            on = on && gcConfig.on
        }
    }

     /**
      * Reads DETAIL_CONFIG into a SplashConfig. Its debug and error log lines use the
      * CategoryConfig wording, so detail parse output shows under that text.
      */
     fun getDetailConfig(context: Context): SplashConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取详情页特定开关状态
        val spString = RemoteConf.get().getConfValue(context, DETAIL_CONFIG)?.takeIf { it.isNotEmpty() }

        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "CategoryConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, SplashConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse CategoryConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            SplashConfig(DEFAULT_SWITCH_VALUE, 0)
        }).apply {
            // 详情页开关必须打开，且全局开关也打开才生效
            on = on && gcConfig.on
        }
    }

     /**
      * The global switch is the only getter not ANDed with anything. Its default is
      * on=DEFAULT_SWITCH_VALUE, so with no global value set, each feature depends only on its own
      * flag.
      */
     fun getGCConfig(context: Context): SplashConfig {
        // 获取全局开关状态
        return RemoteConf.get().getConfValue(context, GC_CONFIG)?.takeIf { it.isNotEmpty() }?.let { spString ->
            spString.let {
                FastFunLogger.debug(TAG, "SplashConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, SplashConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse SplashConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: SplashConfig(DEFAULT_SWITCH_VALUE, 0)
    }


     /**
      * Reads HOME_CONFIG; the default has listType 0 and ts 0.
      */
     fun getHomeConfig(context: Context): HomeConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取首页特定开关状态
        val spString = RemoteConf.get().getConfValue(context, HOME_CONFIG)?.takeIf { it.isNotEmpty() }

        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "HomeConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, HomeConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse HomeConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            HomeConfig(DEFAULT_SWITCH_VALUE, 0, 0)
        }).apply {
            // 首页开关必须同时打开，且全局开关也打开才显示首页
            on = on && gcConfig.on
        }
    }


     /**
      * Reads HOT_GAME_CONFIG; the default has p 1 and interval 3.
      */
     fun getHotGamesConfig(context: Context): HotGamesConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取热门游戏特定开关状态
        val spString = RemoteConf.get().getConfValue(context, HOT_GAME_CONFIG)?.takeIf { it.isNotEmpty() }

        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "HotGameConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, HotGamesConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse HotGamesConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            HotGamesConfig(DEFAULT_SWITCH_VALUE, 0, 1, 3)
        }).apply {
            // 热门游戏开关必须同时打开，且全局开关也打开才显示热门游戏入口
            on = on && gcConfig.on
        }
    }


     /**
      * Reads PUSH_CONFIG into a SplashConfig with the common default.
      */
     fun getPushConfig(context: Context): SplashConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取推送特定开关状态
        val spString = RemoteConf.get().getConfValue(context, PUSH_CONFIG)?.takeIf { it.isNotEmpty() }

        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "PushConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, SplashConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse PushConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            SplashConfig(DEFAULT_SWITCH_VALUE, 0)
        }).apply {
            // 推送开关必须打开，且全局开关也打开才生效
            on = on && gcConfig.on
        }
    }


     /**
      * Reads SETTING_CONFIG into a SplashConfig with the common default.
      */
     fun getSettingConfig(context: Context): SplashConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取设置特定开关状态
        val spString = RemoteConf.get().getConfValue(context, SETTING_CONFIG)?.takeIf { it.isNotEmpty() }

        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "SettingConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, SplashConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse SettingConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            SplashConfig(DEFAULT_SWITCH_VALUE, 0)
        }).apply {
            // 设置开关必须打开，且全局开关也打开才生效
            on = on && gcConfig.on
        }
    }

     /**
      * Reads SPLASH_CONFIG into a SplashConfig with the common default.
      */
     fun getSplashConfig(context: Context): SplashConfig {
        // 获取全局开关状态
        val gcConfig = getGCConfig(context)

        // 获取启动页特定开关状态
        val spString = RemoteConf.get().getConfValue(context, SPLASH_CONFIG)?.takeIf { it.isNotEmpty() }

        return (spString?.let {
            // 使用runCatching确保JSON解析不会崩溃
            spString.let {
                FastFunLogger.debug(TAG, "SplashConfig sp: $it")
                val result = runCatching { Gson().fromJson(it, SplashConfig::class.java) }
                result.onFailure { error ->
                    FastFunLogger.error(TAG, "Failed to parse SplashConfig: ${error.message}")
                }
                result
            }.getOrNull()
        } ?: run {

            SplashConfig(DEFAULT_SWITCH_VALUE, 0)
        }).apply {
            // 启动页开关必须同时打开，且全局开关也打开才显示启动页
            on = on && gcConfig.on
        }
    }

     /**
      * Only registers a new RemoteConfigFields with the collector; it does not call
      * RemoteConf.init.
      */
     fun init() {
        RemoteConfigFieldCollector.collectConfigFields(RemoteConfigFields())
    }

     /**
      * The agreement is read with default false, so an unset flag skips init. Nothing here
      * retries, so init happens only on a call made after the agreement is stored. Any Throwable,
      * including one from RemoteConf.init, is logged and not rethrown.
      */
     fun initIfAllowed(app: Application, appKey: String, channel: String) {
        try {
            val hasUserAgreement = DevicePrefs.getUserAgreement(app, false)
            if (!hasUserAgreement) {
                FastFunLogger.debug(TAG, "用户未同意协议，跳过RemoteConfig网络初始化")
                return
            }
            RemoteConf.get().init(app, appKey, channel )
        } catch (e: Throwable) {
            FastFunLogger.errorWithThrowable(TAG, "initNetworkIfAllowed", e)
        }
    }

}
