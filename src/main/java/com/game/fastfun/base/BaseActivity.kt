/*
 * Base activity that logs lifecycle events, colors the status and navigation bars to match day or
 * night mode, and keeps a record of activity class names in its companion object, shared by every
 * instance. onResume moves the class name to the end of activityList and makes it the top name.
 * onDestroy counts down live instances per class and removes the name only when the last one is
 * destroyed.
 */
package com.game.fastfun.base

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.game.fastfun.R
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.StatusBarUtil

open class BaseActivity : AppCompatActivity() {
    private val tag = "BaseActivity"
    /**
     * Font scale read at the end of onCreate; it is only logged in onConfigurationChanged, next to
     * the new value.
     */
    private var savedFontScale: Float = 0f

    companion object {
        private var topActivityName: String? = null
        /**
         * Class simple names ordered by most recent resume, the last entry being the top;
         * getActivityList hands out this same list rather than a copy.
         */
        private var activityList = mutableListOf<String>()
        private val activityStack = ActivityStack()
        /**
         * Created but not yet destroyed instances per class simple name, so two live copies of one
         * screen keep its name listed until both are destroyed.
         */
        private val liveCounts = mutableMapOf<String, Int>()

        fun getActivityList(): List<String> {
            return activityList
        }

        fun getTopActivityName(): String? {
            return topActivityName
        }

        fun setTopActivityName(name: String?) {
            topActivityName = name
        }
    }

    /** 配置窗口Insets（状态栏/导航栏） */
    fun configureWindowInsets() {
        val orientation = resources?.configuration?.orientation
        when (orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                StatusBarUtil.applyImmersiveStatusBar(
                    window,
                    false
                )
            }
            else -> {
                StatusBarUtil.applyImmersiveStatusBar(
                    window,
                    false
                )
            }
        }
    }

    /** 更新状态栏样式（明暗模式） */
    fun updateStatusBarStyle() {
        // Night mode is true only when the night bits equal UI_MODE_NIGHT_YES; undefined and NO
        // both count as light.
        val isDarkMode =
            (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES

        FastFunLogger.info(tag, "isDarkMode:  $isDarkMode")
        window.statusBarColor = ContextCompat.getColor(this,
            if (isDarkMode) R.color.status_bar_dark else R.color.status_bar_light)
        window.navigationBarColor = ContextCompat.getColor(this,
            if (isDarkMode) R.color.status_bar_dark else R.color.status_bar_light)
        val controller = ViewCompat.getWindowInsetsController(window.decorView)
        controller?.run {
            // A light appearance means dark icons, so the flags are the inverse of dark mode to
            // keep icons readable on the chosen bar color.
            isAppearanceLightStatusBars = !isDarkMode
            isAppearanceLightNavigationBars = !isDarkMode
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val fontScale = newConfig.fontScale
        FastFunLogger.info(tag, "onConfigurationChanged - ${this::class.java.simpleName}: fontSize: $fontScale, current: $savedFontScale, resources: ${resources.configuration.fontScale}")
        updateStatusBarStyle()
    }

    /** 生命周期方法 */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FastFunLogger.info(tag, "onCreate - ${this::class.java.simpleName}")
        val createdName = this::class.java.simpleName
        liveCounts[createdName] = (liveCounts[createdName] ?: 0) + 1
        configureWindowInsets()
        updateStatusBarStyle()

        savedFontScale = resources.configuration.fontScale
    }

    override fun onDestroy() {
        super.onDestroy()
        FastFunLogger.info(tag, "onDestroy - ${this::class.java.simpleName}")
        // Removal is by class name, once the last live instance of the class is destroyed.
        val className = this::class.java.simpleName
        // A class missing from the map counts as one instance, so remaining becomes 0 and the name
        // is popped; with counts {A=2}, the first destroy leaves {A=1} and A stays listed, and the
        // second removes A.
        val remaining = (liveCounts[className] ?: 1) - 1
        if (remaining > 0) {
            liveCounts[className] = remaining
        } else {
            liveCounts.remove(className)
            activityStack.pop(className)
        }
    }
    override fun onPause() {
        super.onPause()
        FastFunLogger.info(tag, "onPause - ${this::class.java.simpleName}")
    }
    override fun onResume() {
        super.onResume()
        val className = this::class.java.simpleName
        FastFunLogger.info(tag, "onResume: $className")
        // Each resume moves the name to the end, so going back to an earlier screen makes it top
        // again without duplicating it.
        activityStack.push(className)
    }
    private class ActivityStack {
        fun pop(className: String) {
            activityList.remove(className)
            // The top becomes the most recently resumed name that remains, or null when none are
            // left; for example, popping B from [A, B] gives top A.
            topActivityName = if (activityList.isNotEmpty()) {
                activityList.last()
            } else {
                null
            }
            FastFunLogger.info("BaseActivity", "Popped activity: $className, Stack: $activityList, Top: $topActivityName")
        }
        fun push(className: String) {
            activityList.remove(className)
            activityList.add(className)
            topActivityName = className
            FastFunLogger.info("BaseActivity", "Pushed activity: $className, Stack: $activityList")
        }
    }
}
