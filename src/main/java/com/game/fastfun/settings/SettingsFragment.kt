/*
 * Settings screen with three rows that open the user agreement, privacy statement and about pages,
 * plus a page-enter analytics event and a native ad slot. The ad is tried at most once per
 * fragment instance, only for a top-level fragment being shown, and only when remote config
 * enables it and AdManager accepts the stored count against the cap. The tracked flag stops
 * onResume from sending a second event for the same view.
 */
package com.game.fastfun.settings

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import analytics.Tracker
import databinding.SettingsFragmentBinding
import com.game.fastfun.R
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.ad.AdManager
import com.game.fastfun.base.BaseFragment
import com.game.fastfun.config.RemoteConfig
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.obmevel.android.api.NativeExpressAd
import com.obmevel.android.p1.AdxApiImpl
import unnamed.AdCache

class SettingsFragment : BaseFragment<SettingsFragmentBinding>() {
    override fun initViews(view: View) {
        // 设置标题
        binding.actionBar.title.visibility = View.VISIBLE
        binding.actionBar.title.setText(R.string.title_profile)
        binding.actionBar.picBtnBack.visibility = View.GONE

        // 设置点击事件
        bindClickListeners()
    }

    /**
     * Set only in the allowed branch of loadAd; stays null if the check rejects or the load
     * throws.
     */
    private var nativeExpressAd: NativeExpressAd? = null
    /**
     * True once the page-enter event has fired for the current view; onResume checks it,
     * onHiddenChanged does not.
     */
    private var tracked = false
    /**
     * Never reset, so the ad is attempted once per fragment instance, even across view recreation.
     */
    private var adLoaded = false
    /**
     * Computed in onAttach; child instances skip ad loading and the onResume tracking.
     */
    private var isChildFragment = false

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        // Detect if this fragment is hosted by its parent fragment's childFragmentManager
        isChildFragment = try {
            // True only when a parent exists and its child manager already lists this fragment;
            // any exception counts as false.
            parentFragment != null && parentFragment?.childFragmentManager?.fragments?.contains(this) == true
        } catch (e: Exception) { false }
    }

    private fun bindClickListeners() {
        binding.userAgreementItem.setOnClickListener(::openUserAgreement)
        binding.privacyItem.setOnClickListener(::openPrivacyStatement)
        binding.aboutItem.setOnClickListener(::openAbout)
    }

    override fun onViewContextReady(context: Context) {
        super.onViewContextReady(context)
    }

    override fun onViewReleased() {}

    override fun onDestroyView() {
        super.onDestroyView()
        // Reset tracking flag so next view creation can track again.
        tracked = false
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Fires on every show without checking tracked, so repeated hide/show cycles send one
        // event per show.
        if (!hidden) trackPageEnter()
        // Only top-level fragments should perform automatic ad initialization.
        if (!isChildFragment && !isHidden && !adLoaded) {
            // adLoaded is set even when loadAd returns early or the check rejects, so later shows
            // never retry.
            loadAd(binding.adContainer, requireActivity())
            adLoaded = true
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isChildFragment && !isHidden && !tracked) trackPageEnter()
    }

    /**
     * Only logs; nothing is refreshed here.
     */
    override fun onNetworkRestored() {
        FastFunLogger.debug("SettingsFragment", "smartRefreshData")
    }

    fun refreshSettings() {
        FastFunLogger.debug("SettingsFragment", "refresh settings page")
    }

    private fun trackPageEnter() {
        Tracker.track("settingCreate")
        FastFunLogger.debug("SettingsFragment", "Track settings page enter event")
        tracked = true
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): SettingsFragmentBinding {
        return SettingsFragmentBinding.inflate(inflater, container, false)
    }

    private fun loadAd(adView: FrameLayout, context: Context) {
        Log.i("SettingsFragment", "setting loadAd!!!")

        // No ad work happens at all until ADCtrl reports initialization.
        if (!ADCtrl.isInitialized) return

        // 获取 RemoteConfig
        val config = RemoteConfig.getSettingConfig(context)
        // A missing config counts as disabled with a cap of 0.
        val remoteEnable = config?.on ?: false
        val maxTimes = config?.ts ?: 0

        // 获取 AdCache 进行次数校验
        val currentCount = AdCache.getInstance(AppContextHolder.appContext).getCount("SP_SETTING")

        // 使用 AdManager 链式调用
        AdManager<Int>()
            .config("SettingsFragment")
            .enableCheck(remoteEnable)
            .maxTimesCheck(maxTimes)
            .setCurrentCount(currentCount)
            .onAllowed {
                Log.i("SettingsFragment", "setting ad load")
                try {
                    nativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(context)
                    nativeExpressAd?.setSlotId("GC_NATIVE_SETTING")
                    nativeExpressAd?.setContainerView(adView)
                    nativeExpressAd?.load(1)

                    // 更新 SP 计数
                    AdCache.getInstance(AppContextHolder.appContext).increment("SP_SETTING")
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("SettingsFragment", "setting ad load err, ${e.message}")
                }
            }
            .onRejected { reason ->
                Log.i("SettingsFragment", "setting ad load failed, $reason")
            }
            .check(0, 0)
    }

    private fun openUserAgreement(view: View) {
        // 跳转到用户协议页面
        context?.also { NavigationHelper.startActivityNewTask(it, UserAgreementActivity::class.java) }
    }

    private fun openPrivacyStatement(view: View) {
        // 跳转到隐私声明页面
        context?.also { NavigationHelper.startActivityNewTask(it, PrivacyStatementActivity::class.java) }
    }

    private fun openAbout(view: View) {
        // 跳转到关于页面
        context?.also { NavigationHelper.startActivityNewTask(it, AboutActivity::class.java) }
    }

    companion object
}
