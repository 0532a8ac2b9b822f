/*
 * Forwards each event that Tracker passes to its callback on to Firebase Analytics. register
 * installs a new instance on Tracker, and unregister clears it. onTrack logs the event and goes
 * through handleDefaultEvent to sendEvent. sendEvent stops when AnalyticsValidator reports
 * analytics disabled, logs validation problems without stopping, and then logs the event under its
 * own id with every field. An event that AnalyticsValidator names as built-in is then logged a
 * second time under the built-in name, with normalized keys and values.
 */
package com.game.fastfun

import analytics.Tracker
import android.os.Bundle
import com.game.fastfun.utils.FastFunLogger
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import validation.AnalyticsValidator
import validation.ParamNormalizer

/**
 * TrackCallback实现类
 *
 * 将Tracker调用的统计数据发送到Firebase Analytics
 */
class TrackCallbackImpl : Tracker.TrackCallback {

    companion object {
        private const val TAG = "TrackCallbackImpl"

        /**
         * 注册回调到Tracker
         */
        fun register() {
            // The instance holds no state, so each call only swaps in a fresh object.
            Tracker.setCallback(TrackCallbackImpl())
            FastFunLogger.info(TAG, "TrackCallback registered")
        }

        /**
         * 注销回调从Tracker
         */
        fun unregister() {
            Tracker.clearCallback()
            FastFunLogger.info(TAG, "TrackCallback unregistered")
        }
    }

    /**
     * Runs for every tracked event and writes the full common fields and data to the log.
     */
    override fun onTrack(
        commonFields: Map<String, String>,
        data: Map<String, String>,
        eventId: String
    ) {
        FastFunLogger.info(
            TAG,
            "TrackCallback received - EventID: $eventId, CommonFields: $commonFields, Data: $data"
        )

        // 默认事件的处理
        handleDefaultEvent(eventId, commonFields, data)
    }

    /**
     * 处理默认事件
     * 所有事件的默认处理逻辑
     */
    private fun handleDefaultEvent(
        eventId: String,
        commonFields: Map<String, String>,
        data: Map<String, String>
    ) {
        FastFunLogger.info(
            TAG,
            "Handling default event - EventID: $eventId, CommonFields: $commonFields, Data: $data"
        )
        // 调用Firebase Analytics发送
        sendEvent(eventId, commonFields, data)
    }

    /**
     * 发送事件到Firebase Analytics
     * 在需要上报到Firebase时调用
     */
    private fun sendEvent(
        eventId: String,
        commonFields: Map<String, String>,
        data: Map<String, String>
    ) {
        // The enable check comes first, so when analytics is disabled both validation and every
        // Firebase call are skipped.
        if (!AnalyticsValidator.isEnabled()) {
            FastFunLogger.info(TAG, "Firebase Analytics is disabled")
            return
        }

        // 验证事件名称和参数
        val validationResult = AnalyticsValidator.validate(eventId, data)
        // Errors and warnings are logged only for an invalid result; warnings on a valid result
        // are not printed.
        if (!validationResult.isValid()) {
            FastFunLogger.error(TAG, "Firebase Analytics validation failed:")
            for (error in validationResult.errors) {
                FastFunLogger.error(TAG, "Error: $error")
            }
            for (warning in validationResult.warnings) {
                FastFunLogger.warn(TAG, "Warning: $warning")
            }
            // 验证失败仍继续发送
        }

        // Exceptions from Firebase are caught and logged, so this callback does not throw back
        // into Tracker. If the custom log throws, the built-in log is skipped.
        try {
            val firebaseAnalytics = Firebase.analytics

            // 方式1: 发送自定义事件
            logCustomEvent(firebaseAnalytics, eventId, commonFields, data)

            // 方式2: 发送内置事件（如果适用）
            if (AnalyticsValidator.isBuiltInEvent(eventId)) {
                logBuiltInEvent(firebaseAnalytics, eventId, commonFields, data)
            }

            FastFunLogger.info(TAG, "Firebase Analytics events sent - EventID: $eventId")
        } catch (e: Exception) {
            FastFunLogger.errorWithThrowable(TAG, "Firebase Analytics error", e)
        }
    }

    /**
     * 记录自定义事件
     */
    private fun logCustomEvent(
        firebaseAnalytics: FirebaseAnalytics,
        eventId: String,
        commonFields: Map<String, String>,
        data: Map<String, String>
    ) {
        // Keys are written in the order event_id, common fields, data, timestamp, and a later key
        // overwrites an earlier one. For example, a data key "event_id" replaces the event id,
        // while any "timestamp" key is replaced by the current time.
        val bundle = Bundle().apply {
            putString("event_id", eventId)
            // 添加通用字段
            commonFields.forEach { (key, value) ->
                putString(key, value)
            }
            // 添加事件数据
            data.forEach { (key, value) ->
                putString(key, value)
            }
            // 添加时间戳
            putLong("timestamp", System.currentTimeMillis())
        }

        // The Firebase event name is eventId exactly as received.
        firebaseAnalytics.logEvent(eventId, bundle)
    }

    /**
     * 记录内置事件
     * 只有eventId在预定义列表中时才调用
     * 自动规范化参数名称和值，确保符合 Firebase Analytics 规范。
     */
    private fun logBuiltInEvent(
        firebaseAnalytics: FirebaseAnalytics,
        eventId: String,
        commonFields: Map<String, String>,
        data: Map<String, String>
    ) {
        val builtInEventName = AnalyticsValidator.getBuiltInEventName(eventId)

        // 规范化所有数据参数，包括键名和值
        val normalizedData = data.mapKeys { (key, _) ->
            // 第一步：规范化键名
            ParamNormalizer.normalizeKey(key)
        }.let { dataMap ->
            // 第二步：规范化事件参数
            ParamNormalizer.normalizeParams(eventId, dataMap)
        }

        // 构建 bundle，包含通用字段和规范化的数据
        val bundle = Bundle().apply {
            // This bundle has no event_id or timestamp. A normalized data key that matches a
            // common field overwrites that field.
            commonFields.forEach { (key, value) ->
                putString(key, value)
            }
            normalizedData.forEach { (key, value) ->
                putString(key, value)  // 已经规范化，直接存储
            }
        }

        // Each of the five names is logged under that name. Any other name logs a second custom
        // event under eventId with the unnormalized data, so that event appears twice.
        when (builtInEventName) {
            "screen_view" -> {
                firebaseAnalytics.logEvent("screen_view", bundle)
            }

            "login" -> {
                firebaseAnalytics.logEvent("login", bundle)
            }

            "share" -> {
                firebaseAnalytics.logEvent("share", bundle)
            }

            "select_item" -> {
                firebaseAnalytics.logEvent("select_item", bundle)
            }

            "app_open" -> {
                firebaseAnalytics.logEvent("app_open", bundle)
            }

            else -> {
                FastFunLogger.warn(
                    TAG,
                    "Unknown built-in event: $eventId, falling back to custom event"
                )
                logCustomEvent(firebaseAnalytics, eventId, commonFields, data)
            }
        }
    }
}
