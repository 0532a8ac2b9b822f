/*
 * Hosts a WebFragment for the URL, title, detail id and source given as intent extras, and sends
 * analytics about the visit. The time the screen stays visible is measured from onResume to
 * onPause, or to onDestroy if the span is still open, and is reported in whole seconds. enterTime
 * and isTiming are shared by these callbacks and kept in the saved instance state, so a recreated
 * activity carries on the same span. If no network is connected at creation, a separate
 * open-failed event is sent with the same identifying fields.
 */
package com.game.fastfun.settings

import analytics.Tracker
import android.content.res.Configuration
import android.os.Bundle
import app.binding.ContainerActivityBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NetworkUtil

class WebActivity : BaseActivity() {

    lateinit var binding: ContainerActivityBinding
    private var enterTime: Long = 0L
    private var isTiming = false

    /**
     * 页面停留时长的埋点
     */
    private fun reportStayTime(durationSeconds: Long) {
        // Every value is sent as a string, and missing extras arrive as empty strings through the
        // getters below.
        Tracker.trackWithParams(
            mapOf(
                "duration" to durationSeconds.toString(),
                "url" to getUrl(),
                "title" to getTitleExtra(),
                "id" to getDetailId(),
                "from" to getFrom()
            ),
            "webViewStayTime"
        )
    }

    companion object {
        const val URL = "url"
        const val TITLE = "title"
        const val FROM = "from"
        const val DETAIL_ID = "detailId"
    }

    /**
     * Each extra falls back to an empty string, so the tracking maps never hold null.
     */
    private fun getTitleExtra(): String = intent?.getStringExtra(TITLE) ?: ""

    private fun getFrom(): String = intent?.getStringExtra(FROM) ?: ""

    private fun getDetailId(): String = intent?.getStringExtra(DETAIL_ID) ?: ""

    private fun getUrl(): String = intent?.getStringExtra(URL) ?: ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FastFunLogger.info("WebActivity", "onCreate")
        binding = ContainerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        if (savedInstanceState != null) {
            // 从savedInstanceState中获取之前的数据
            enterTime = savedInstanceState.getLong("enterTimeStamp", System.currentTimeMillis())
            isTiming = savedInstanceState.getBoolean("isActivityVisible", false)
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, and adding again would put a second fragment in the
        // container.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, WebFragment.newInstance(getUrl(), getTitleExtra(), getDetailId(), getFrom()))
                .commit()
        }
        // The check runs on every onCreate, recreation included, so the failure event can be sent
        // more than once for the same visit.
        if (!NetworkUtil.isNetworkConnected(this)) {
            Tracker.trackWithParams(
                mapOf(
                    "url" to getUrl(),
                    "title" to getTitleExtra(),
                    "id" to getDetailId(),
                    "from" to getFrom(),
                    "status" to "failed",
                    "reason" to "network_error"
                ),
                "webDetailOpenFailed"
            )
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isTiming) {  // 防止多次调用 onResume 导致重复计时
            enterTime = System.currentTimeMillis()  // 开始计时
            isTiming = true
            FastFunLogger.info("WebActivity", "Activity resumed, start timing")

        }
    }

    override fun onPause() {
        super.onPause()
        if (isTiming) {
            val stayTime = System.currentTimeMillis() - enterTime // 计算总时长
            // The time is rounded to the nearest second. For example, 2600 ms becomes 2.6 and is
            // reported as 3, while 400 ms is reported as 0.
            reportStayTime(Math.round(stayTime / 1000f).toLong())
            FastFunLogger.info("WebActivity", "Activity paused, stay duration: ${stayTime}ms")
            isTiming = false
        }
    }

    override fun onDestroy() {
        // A span is reported here only if onPause has not already closed it, so the same span is
        // never reported twice.
        if (isTiming) {
            val stayTime = System.currentTimeMillis() - enterTime // 计算总时长
            reportStayTime(Math.round(stayTime / 1000f).toLong())
            FastFunLogger.info("WebActivity", "Activity destroyed, stay duration: ${stayTime}ms")
        }
        super.onDestroy()
        FastFunLogger.info("WebActivity", "onDestroy")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FastFunLogger.info("WebActivity", "onConfigurationChanged")
        configureWindowInsets()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones read in onCreate. The timing flag is stored under
        // isActivityVisible.
        outState.putLong("enterTimeStamp", enterTime)
        outState.putBoolean("isActivityVisible", isTiming)
    }

}
