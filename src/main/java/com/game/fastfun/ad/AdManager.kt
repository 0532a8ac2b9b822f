/*
 * Decides whether an ad may appear at a list position or at the current moment, using settings
 * made through the chainable builder methods. check and finalCheck both run checkConditions, which
 * tests these in order: the enabled switch, the show-count cap, the position rule, the minimum
 * seconds since the last show, then each custom AdCondition. It returns the first rejection
 * reason, or null to allow. On success both methods raise the count and stamp the time, but only
 * check reports through the stored callbacks. config must be called before check, whose require
 * fails on an empty key.
 */
package com.game.fastfun.ad

import android.util.Log

/**
 * 广告管理器
 */
class AdManager<T> {
    private val TAG = "AdManager"

    // 广告 key
    private var adKey: String = ""

    // 广告回调
    private var callbacks: Callbacks = Callbacks()

    // 广告插入间隔
    private var insertInterval: Int = -1

    // 广告首个位置
    private var adPosition = -1

    // 广告是否启用
    private var isEnabled: Boolean = true

    // 最大允许展示次数
    private var maxTimes: Int = Int.MAX_VALUE

    // 最小间隔时间（秒）
    private var timeIntervalSeconds: Long? = null

    //允许首次展示
    private var isFirstShowChecked = false

    //当前数量
    private var currentCount = 0

    //记录上一次展示广告的时间
    private var lastShowTimeMillis: Long = 0

    // 自定义限制条件列表
    private var customConditions: MutableList<AdCondition> = mutableListOf()

    // 线程安全锁（用于临界资源操作）
    private val lock = Any()

    /**
     * 自定义广告条件
     */
    fun addCustomCondition(condition: AdCondition): AdManager<T> {
        synchronized(lock) {
            customConditions.add(condition)
        }
        return this
    }

    /**
     * 广告位置检查
     */
    private fun checkInsertInterval(position: Int): String? {
        // -1 is the unset value; insertInterval() only ever stores 2 or more.
        if (insertInterval == -1) return null  // 无位置间隔时始终允许展示

        // 处理首次展示未指定的情况
        if (adPosition == -1) {
            // 如果当前位置满足间隔条件则允许展示
            if (position % insertInterval == 0) {
                // With no first position, ads fall on multiples of the stored interval:
                // insertInterval(3) stores 4, so positions 0, 4 and 8 pass and 5 is rejected.
                return null
            }
            return "未满足常规间隔条件(position=$position, interval=$insertInterval)"
        }

        // 检查是否为首次展示位置
        if (position == adPosition) {
            // The flag is never cleared here, so once the first position has been seen, later
            // offsets from it can pass.
            isFirstShowChecked = true // 标记首次检查通过
            return null
        }

        // 检查当前位置是否位于首次位置与间隔的合法倍数位置
        if (!isFirstShowChecked) return "等待首次展示位置(${adPosition}), current:  $position"
        // Example: first position 2 with stored interval 4 allows 6, 10 and 14; positions before 2
        // give an offset of 0 or less and are rejected.
        val offset = position - adPosition
        if (offset > 0 && offset % insertInterval == 0) {
            return null
        }
        return "未满足后续间隔条件(position=$position, first=$adPosition, interval=$insertInterval)"
    }

    /**
     * 检查广告是否允许播放([normalData] 搭配[onNormal]无实际意义,仅做数据回调)
     */
    fun check(position: Int = -1, normalData: T, autoIncrement: Boolean = true): Boolean {
        // 参数验证
        require(adKey.isNotEmpty()) { "$adKey---必须通过config()方法设置AdKey" }
        // Position is only required when an interval rule exists; otherwise the default -1 is
        // harmless because checkInsertInterval returns at once.
        if (insertInterval != -1) {require(position != -1) { "$adKey---当设置了insertInterval时必须提供position参数" }}

        val rejectReason = checkConditions(position)

        if (rejectReason == null) {
            // With autoIncrement false the check passes without using up a show or restarting the
            // time window.
            if (autoIncrement) {
                synchronized(lock) {
                    // 更新状态计数器(放在执行操作前有利于时间间隔判断)
                    currentCount++
                    lastShowTimeMillis = System.currentTimeMillis()
                }
            }
            callbacks.onAllowed?.invoke()
            // On success onNormal fires only when a position rule is configured; on rejection it
            // always fires, so normalData reaches the caller in both cases.
            if (adPosition != -1 || insertInterval != -1) {
                callbacks.onNormal?.invoke(normalData, position)
            }
            return true
        }  else {
            callbacks.onRejected?.invoke(rejectReason)
            callbacks.onNormal?.invoke(normalData, position)
            return false
        }
    }

    /**
     * 最终条件检查与执行
     */
    fun finalCheck(nextPosition: Int, onNeedAd: (() -> Unit)? = null): Boolean {
        Log.i(TAG, "finalCheck")
        val rejectReason = checkConditions(nextPosition)
        Log.i(TAG, "finalCheck: shouldShow=$rejectReason")
        val shouldShow = rejectReason == null
        if (shouldShow) {
            // Unlike check, the caller's action runs before the count and time are updated, and
            // none of the stored callbacks are invoked.
            onNeedAd?.invoke()
            synchronized(lock) {
                currentCount++
                lastShowTimeMillis = System.currentTimeMillis()
            }
        }
        return shouldShow
    }

    /**
     * 最终条件检查
     */
    private fun checkConditions(position: Int): String? {
        if (!isEnabled) {
            return "广告[${adKey}]已被全局禁用"
        }

        // A maxTimes of zero or below turns the cap off. Example: maxTimes 3 with a count of 3
        // rejects.
        if (maxTimes > 0 && getCurrentCount() >= maxTimes) {
            return "广告[${adKey}]已达到最大展示次数(${currentCount}/$maxTimes)"
        }

        // Runs before the time and custom checks, so checkInsertInterval may set
        // isFirstShowChecked even when a later check rejects.
        val positionCheckFailureReason = checkInsertInterval(position)
        if (positionCheckFailureReason != null) {
            return positionCheckFailureReason
        }

        timeIntervalSeconds?.let { requiredInterval ->
            val currentTime = System.currentTimeMillis()
            // Integer division drops the fraction: with 30 seconds required and 29.9 passed,
            // elapsed is 29 and the message asks for 1 more second. While lastShowTimeMillis is
            // still 0, elapsed is huge and the rule passes.
            val elapsedSeconds = (currentTime - lastShowTimeMillis) / 1000
            if (elapsedSeconds < requiredInterval) {
                return "广告[${adKey}]需要间隔${requiredInterval}秒展示" +
                        "(还需等待${requiredInterval - elapsedSeconds}秒)"
            }
        }

        synchronized(lock) {
            // Conditions run in the order they were added; the first one that returns false
            // supplies the returned reason.
            for (condition in customConditions) {
                if (!condition.canShowAd()) {
                    return condition.getRejectReason()
                }
            }
        }

        return null
    }

    // region 动态配置方法
    /**
     * 设置当前计数
     */
     fun setCurrentCount(count: Int): AdManager<T> {
         synchronized(lock) {
             // Example: setCurrentCount(-3) stores 0, so the count can never start below zero.
             currentCount = count.coerceAtLeast(0)
         }
        return this
    }

    /**
     * 设置最后展示时间
     */
    fun setLastShowTime(millis: Long): AdManager<T> {
        // The time rule measures from this value, so a past timestamp set here carries the waiting
        // period over.
        synchronized(lock) {
            this.lastShowTimeMillis = millis
        }
        return this
    }
    /**
     * 获取当前计数
     */
     fun getCurrentCount(): Int {
        synchronized(lock) { // 确保线程安全
            return currentCount
        }
    }

    // 链式构建器方法
    /**
     * 设置广告key
     */
    fun config(adKey: String): AdManager<T> {
        this.adKey = adKey
        return this
    }
    /**
     * 设置广告插入间隔
     */
    fun insertInterval(interval: Int): AdManager<T> {
        require(interval > 0) { "间隔必须大于0" }
        // Example: insertInterval(3) stores 4, which with no first position places ads at every
        // fourth index.
        insertInterval = interval + 1  // 转换为索引间隔
        return this
    }

    /**
     * 设置最大允许展示次数
     */
    fun maxTimesCheck(maxTimes: Int): AdManager<T> {
        this.maxTimes = maxTimes
        return this
    }

    /**
     * 设置间隔时间（秒）
     */
    fun timeInterval(seconds: Long): AdManager<T> {
        require(seconds > 0) { "间隔时间必须大于0" }
        timeIntervalSeconds = seconds
        return this
    }

    /**
     * 允许首次展示位置
     */
    fun firstShowEnable(enable: Boolean): AdManager<T> {
        // Passing true lets later offset positions pass before the first position itself has been
        // checked.
        isFirstShowChecked = enable
        return this
    }

    /**
     * 设置是否启用广告
     */
    fun enableCheck(isEnabled: Boolean): AdManager<T> {
        this.isEnabled = isEnabled
        return this
    }

    /**
     * 首次展示位置
     */
    fun firstShowPosition(position: Int): AdManager<T> {
        // -1 restores the mode with no first position, where multiples of the interval count from
        // 0.
        require(position >= -1) { "首次展示位置必须大于等于-1" }
        adPosition = position
        return this
    }
    // endregion

    /**
     * 设置广告回调
     *  - onAllowed：允许展示广告
     *  - onRejected：拒绝展示广告
     *  - onNormal：常规数据回调
     */
    fun onAllowed(callback: () -> Unit): AdManager<T> {
        // Callbacks is immutable, so each setter replaces the holder with a copy that keeps the
        // other two callbacks.
        callbacks = callbacks.copy(onAllowed = callback)
        return this
    }
    fun onRejected(callback: (String) -> Unit): AdManager<T> {
        callbacks = callbacks.copy(onRejected = callback)
        return this
    }
    /**
     * The callback receives normalData as Any?, not as T.
     */
    fun onNormal(callback: (Any?, Int) -> Unit): AdManager<T> {
        callbacks = callbacks.copy(onNormal = callback)
        return this
    }
    /**
     * 回调容器类
     *  - onAllowed：允许展示广告
     *  - onRejected：拒绝展示广告，附带拒绝原因
     *  - onNormal：常规数据回调，参数：normalData, position
     */
    data class Callbacks(
        val onAllowed: (() -> Unit)? = null,
        val onRejected: ((String) -> Unit)? = null,
        val onNormal: ((Any?, Int) -> Unit)? = null
    )
}
