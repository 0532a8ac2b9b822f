/*
 * Holds the keys RemoteConfig passes to getConfValue, plus the fallback switch value and log tag;
 * JvmName fixes the Java class name to RemoteConfigKt.
 */
@file:JvmName("RemoteConfigKt")

package com.game.fastfun.config

/**
 * 远程配置相关常量定义
 */
 const val HOME_CONFIG = "REMOTE_HOME_CONFIG" // 首页配置
 const val HOT_GAME_CONFIG = "REMOTE_HOT_CONFIG" // 热门游戏配置
 const val GC_CONFIG = "REMOTE_GC_CONFIG" // GC配置
 const val DETAIL_CONFIG = "REMOTE_DETAIL_CONFIG" // 详情页配置
 const val SPLASH_CONFIG = "REMOTE_SPLASH_CONFIG" // 启动页配置
 const val CAT_CONFIG = "REMOTE_CATEGORY_CONFIG" // 分类配置
 const val PUSH_CONFIG = "REMOTE_PUSH_CONFIG" // 推送配置
 const val SETTING_CONFIG = "REMOTE_SETTING_CONFIG" // 设置配置

// 默认开关值
 const val DEFAULT_SWITCH_VALUE = true

 /**
  * Top-level in this package, so RemoteConfig's log calls use this tag.
  */
 const val TAG = "RemoteConfig"
