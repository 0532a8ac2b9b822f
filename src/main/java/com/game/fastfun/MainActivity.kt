/*
 * Hosts the four bottom-navigation pages as fragments that share one container and are switched by
 * hiding and showing them, so each keeps its views and state while another page is visible.
 * currentFragment is the one piece of shared state: switchFragment, onSaveInstanceState and the
 * network callback all read it, so onCreate must assign it before the navigation listener or
 * selection runs. Besides navigation, the activity opens a pending channel from ChannelStore in
 * WebActivity on resume and on each new intent. onCreate also logs notification extras and starts
 * the FCM token fetch and topic subscription, and it registers with NetworkMonitorManager, which
 * onDestroy removes.
 */
package com.game.fastfun

import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import app.binding.MainActivityBinding
import analytics.Tracker
import com.game.fastfun.base.BaseActivity
import com.game.fastfun.cat.CatFragment
import com.game.fastfun.home.HomeFragment
import com.game.fastfun.hot.HotFragment
import com.game.fastfun.settings.SettingsFragment
import com.game.fastfun.settings.WebActivity
import com.game.fastfun.utils.ChannelStore
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NetworkMonitorManager
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

/**
 * Main Activity - 应用主界面
 *
 * 使用 Fragment 架构来管理不同的页面
 */
class MainActivity : BaseActivity(), NetworkMonitorManager.NetworkStateListener {

    /**
     * Assigned in onCreate before anything else uses it; onConfigurationChanged and
     * onSaveInstanceState read navView through it.
     */
    private lateinit var binding: MainActivityBinding
    /**
     * Each page field holds the instance the fragment manager restored under its tag, or a new
     * one, so after recreation the fields point at the fragments that are actually attached.
     */
    private lateinit var homeFragment: HomeFragment
    private lateinit var catFragment: CatFragment
    private lateinit var hotFragment: HotFragment
    private lateinit var settingsFragment: SettingsFragment
    /**
     * The fragment now shown. switchFragment hides it, onSaveInstanceState maps it to a tag, and
     * onAvailable picks the refresh by its type. It is compared by identity.
     */
    private lateinit var currentFragment: Fragment

    companion object {
        private const val TAG = "MainActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FastFunLogger.info(TAG, "onCreate")

        binding = MainActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 初始化 Fragment（使用 findFragmentByTag 避免重复创建）
        homeFragment = supportFragmentManager.findFragmentByTag("HomeFragment") as? HomeFragment
            ?: HomeFragment()
        catFragment = supportFragmentManager.findFragmentByTag("CatFragment") as? CatFragment
            ?: CatFragment.newInstance()
        hotFragment = supportFragmentManager.findFragmentByTag("HotFragment") as? HotFragment
            ?: HotFragment.create()
        settingsFragment = supportFragmentManager.findFragmentByTag("SettingsFragment") as? SettingsFragment
            ?: SettingsFragment()

        // 设置当前Fragment
        currentFragment = homeFragment

        // 添加 Fragment
        if (savedInstanceState == null) {
            // On a first start all four fragments are added with the tags that findFragmentByTag
            // looks up later. Each is hidden, and home is shown in the same transaction, so only
            // home is visible once it commits. On recreation nothing is added, because the manager
            // re-attaches the saved fragments.
            supportFragmentManager.commit {
                add(R.id.fragment_container, homeFragment, "HomeFragment")
                hide(homeFragment)
                add(R.id.fragment_container, catFragment, "CatFragment")
                hide(catFragment)
                add(R.id.fragment_container, hotFragment, "HotFragment")
                hide(hotFragment)
                add(R.id.fragment_container, settingsFragment, "SettingsFragment")
                hide(settingsFragment)
                // 默认显示首页
                show(homeFragment)
            }
        } else {
            // 恢复时根据保存的状态设置当前Fragment
            val fragmentTag = savedInstanceState.getString("current_fragment_tag", "HomeFragment")
            // An unknown or missing tag falls to home. For example, "HotFragment" gives
            // hotFragment, and any other string gives homeFragment.
            currentFragment = when (fragmentTag) {
                "CatFragment" -> catFragment
                "HotFragment" -> hotFragment
                "SettingsFragment" -> settingsFragment
                else -> homeFragment
            }
        }

        // 设置导航点击监听器
        binding.navView.apply {
            // 禁用图标着色，显示图标原色
            itemIconTintList = null

            // Each handled id returns true so the view marks it selected; any other id returns
            // false and the selection stays. Category and discovery run their reload checks before
            // they are shown.
            setOnNavigationItemSelectedListener { item ->
                when (item.itemId) {
                    R.id.navigation_home -> {
                        switchFragment(homeFragment)
                        true
                    }
                    R.id.navigation_category -> {
                        // 切换到分类页面时，检查是否需要重新加载菜单
                        catFragment.checkEmptyAndReload()
                        switchFragment(catFragment)
                        true
                    }
                    R.id.navigation_discovery -> {
                        // 切换到发现页面时，检查是否需要重新加载
                        hotFragment.checkEmptyState()
                        switchFragment(hotFragment)
                        true
                    }
                    R.id.navigation_settings -> {
                        switchFragment(settingsFragment)
                        true
                    }
                    else -> false
                }
            }
        }

        // 解决BottomNavigationView的tooltip问题
        try {
            // 使用反射访问内部视图
            val navView: ViewGroup = binding.navView
            // The menu view is taken as the first child and walked through getChildCount and
            // getChildAt, which are looked up by reflection on its runtime class. Each item gets a
            // long-click listener that returns true, which consumes the long press.
            val menuView = navView.getChildAt(0)
            if (menuView != null) {
                val getChildCountMethod = menuView.javaClass.getMethod("getChildCount")
                val getChildAtMethod = menuView.javaClass.getMethod("getChildAt", Int::class.java)
                val childCount = getChildCountMethod.invoke(menuView) as? Int ?: 0
                for (i in 0 until childCount) {
                    // Failures are caught per item, so one failing child skips only itself and the
                    // loop continues.
                    try {
                        val child = getChildAtMethod.invoke(menuView, i) as? View
                        child?.setOnLongClickListener { true }
                    } catch (e: Exception) {
                        FastFunLogger.warn(TAG, "Failed to set long click listener for child $i: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            // If the lookup fails, the error is only logged and onCreate goes on with the default
            // long-press handling.
            FastFunLogger.error(TAG, "Failed to disable tooltip via reflection: ${e.message}")
        }

        // 恢复选中状态
        if (savedInstanceState != null) {
            // Assigning the id runs the selection listener above. Because currentFragment was
            // already set from the saved tag, switchFragment sees the same fragment and commits
            // nothing.
            val selectedItem = savedInstanceState.getInt("selected_item", R.id.navigation_home)
            binding.navView.selectedItemId = selectedItem
        } else {
            // 设置默认选中
            binding.navView.selectedItemId = R.id.navigation_home
        }

        // 处理从通知启动的情况
        handleNotificationData(intent)

        // 订阅通知主题
        subscribeToNotifications()

        // 网络恢复时刷新当前页面（onDestroy 中移除）
        NetworkMonitorManager.addListener(this)

        // 追踪应用启动
        Tracker.track("main_activity_start")
    }

    /**
     * Checked on every resume, so a channel stored while the activity was in the background opens
     * once it returns.
     */
    override fun onResume() {
        super.onResume()

        // 检查是否有待打开的WebActivity
        openPendingWebPage()
    }

    /**
     * 配置改变时调用，用于处理横竖屏等配置变化
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        FastFunLogger.info(TAG, "MainActivity onConfigurationChanged: fontScale=${newConfig.fontScale}, orientation=${newConfig.orientation}")

        // 配置改变时，重新更新BottomNavigationView的选中状态
        val currentItem = binding.navView.selectedItemId
        // Reassigning the current id makes the view run the selection again, so the checked item
        // matches after the change. switchFragment gets the fragment already shown and does
        // nothing.
        binding.navView.selectedItemId = currentItem
    }

    /**
     * 打开待打开的WebActivity
     */
    private fun openPendingWebPage() {
        // The channel is cleared before WebActivity starts, so later onResume or onNewIntent calls
        // do not open the same page again. The channel is passed together with an empty string.
        val channel = ChannelStore.channel
        if (channel != null) {
            // 清空存储的channel
            ChannelStore.channel = null

            // 打开WebActivity
            NavigationHelper.startActivityWithUrl(this, WebActivity::class.java, "", channel)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        FastFunLogger.info(TAG, "onNewIntent")
        // A new intent is handled the same way as the launch intent. The pending page is checked
        // right away; the onResume that follows finds the channel already cleared.
        handleNotificationData(intent)

        // 检查是否有待打开的WebActivity
        openPendingWebPage()
    }

    /**
     * 处理通知数据
     */
    private fun handleNotificationData(intent: Intent?) {
        // Only the notification_data extra is read. It is cast to a map and logged, which logs
        // null when the stored value is not a map. Nothing else is done with it.
        intent?.extras?.let { extras ->
            if (extras.containsKey("notification_data")) {
                @Suppress("UNCHECKED_CAST")
                val data = extras.getSerializable("notification_data") as? Map<String, Any>
                FastFunLogger.debug(TAG, "Notification data: $data")
            }
        }
    }

    /**
     * 订阅通知
     */
    private fun subscribeToNotifications() {
        // 获取FCM token
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            onFcmTokenComplete(task)
        }

        // 订阅主题
        FirebaseMessaging.getInstance().subscribeToTopic("all_users")
            .addOnCompleteListener { task ->
                onTopicSubscribeComplete(task)
            }
    }

    /**
     * 切换Fragment
     */
    private fun switchFragment(targetFragment: Fragment) {
        // Choosing the page that is already shown commits no transaction and leaves
        // currentFragment unchanged.
        if (targetFragment !== currentFragment) {
            supportFragmentManager.commit {
                hide(currentFragment)
                show(targetFragment)
            }
            // Updated here so the next switch hides this fragment.
            currentFragment = targetFragment
        }
    }

    /**
     * 保存状态，防止重建时状态丢失
     */
    override fun onSaveInstanceState(outState: Bundle) {
        // The type checks give the same tag strings that onCreate uses when adding and restoring;
        // any other type is saved as home.
        super.onSaveInstanceState(outState)
        // 保存当前选中项
        outState.putInt("selected_item", binding.navView.selectedItemId)
        // 保存当前Fragment的标签
        val fragmentTag = when (currentFragment) {
            is HomeFragment -> "HomeFragment"
            is CatFragment -> "CatFragment"
            is HotFragment -> "HotFragment"
            is SettingsFragment -> "SettingsFragment"
            else -> "HomeFragment"
        }
        outState.putString("current_fragment_tag", fragmentTag)
    }

    // ========== NetworkStateListener Implementation ==========

    override fun onAvailable() {
        // Only the visible page is refreshed. Hidden category and discovery pages run their checks
        // when they are next selected.
        FastFunLogger.info(TAG, "onNetworkAvailable - refresh content")

        // 网络可用时，刷新当前可见的 Fragment
        when (val fragment = currentFragment) {
            is HomeFragment -> {
                fragment.onNetworkRestored()
            }

            is CatFragment -> {
                fragment.onNetworkRestored()
            }

            is HotFragment -> {
                fragment.checkEmptyState()
            }

            is SettingsFragment -> {
                fragment.refreshSettings()
            }

            else -> {
                // 其他 Fragment 不需要处理
            }
        }
    }

    /**
     * Only logs; the pages are not told about the loss.
     */
    override fun onLost() {
        FastFunLogger.info(TAG, "onNetworkLost - network disconnected")
    }

    /**
     * Paired with addListener in onCreate, so network callbacks stop reaching this activity after
     * destruction.
     */
    override fun onDestroy() {
        super.onDestroy()

        FastFunLogger.info(TAG, "onDestroy")

        // 移除网络监听器
        NetworkMonitorManager.removeListener(this)
    }

    /**
     * Handle FCM token completion callback
     */
    private fun onFcmTokenComplete(task: Task<String>) {
        // On failure the task's exception, which may be null, is logged, and the result is never
        // read; reading the result of a failed task throws.
        if (!task.isSuccessful) {
            FastFunLogger.errorWithThrowable(
                TAG,
                "Fetching FCM registration token failed",
                task.exception
            )
            return
        }

        // Get new FCM registration token
        val token = task.result
        // Only a prefix of the token is logged
        FastFunLogger.debug(TAG, "FCM Token: ${token?.take(8)}...")
    }

    /**
     * Handle topic subscription callback
     */
    private fun onTopicSubscribeComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            FastFunLogger.debug(TAG, "Subscribed to topic")
        } else {
            FastFunLogger.errorWithThrowable(TAG, "Subscription failed", task.exception)
        }
    }

    /**
     * Handle permission request result callback
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The request counts as granted only when the array is not empty and its first entry is
        // granted. An empty array, as after an interrupted request, shows the denial snackbar.
        if (requestCode == 1001) { // NOTIFICATION_PERMISSION_CODE
            if (grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                FastFunLogger.debug(TAG, "Notification permission granted")
            } else {
                Snackbar.make(
                    findViewById(android.R.id.content),
                    "Notification permission denied",
                    Snackbar.LENGTH_LONG
                )
                    .setAction("SETTINGS") {
                        // Open app settings
                        openAppSettings()
                    }
                    .show()
            }
        }
    }

    /**
     * Open app settings page
     */
    private fun openAppSettings() {
        // The package URI built by fromParts selects this app's system details screen, where the
        // user can change its permissions.
        val intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }
}
