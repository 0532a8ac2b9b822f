/*
 * Base fragment that owns a view binding, watches for network reconnection and shows a bottom,
 * non-cancelable user agreement dialog. The binding lives from onCreateView to onDestroyView.
 * onViewCreated runs initViews, then onViewContextReady, which registers a connectivity callback;
 * onDestroyView unregisters it, calls onViewReleased and clears the binding, in that order. When a
 * WiFi or cellular network comes back, onNetworkRestored runs on the main thread while a view
 * exists. Accepting the agreement stores consent, starts ad and remote config setup and, on
 * Android 13+, asks for notification permission a second later. Declining stores the refusal and
 * finishes the activity.
 */
package com.game.fastfun.base

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import analytics.Tracker
import com.game.fastfun.FastFunApp
import com.game.fastfun.R
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.config.RemoteConfig
import com.game.fastfun.settings.PrivacyStatementActivity
import com.game.fastfun.settings.UserAgreementActivity
import com.game.fastfun.utils.DevicePrefs
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NetworkUtil
import com.game.fastfun.utils.StatusBarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

abstract class BaseFragment<VB : ViewBinding> : Fragment() {
    private var _binding: VB? = null

    /** 网络状态 */
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Created once by showAgreementDialog and reused on later calls; onDestroy and the click
     * handlers check isShowing before dismissing it.
     */
    lateinit var alertDialog: Dialog
    /**
     * 用户同意协议后回调
     */
    open fun onAgreed() {
        // Subclass inject
    }

    /**
     * 注册网络状态监听
     */
    fun registerNetworkCallback(context: Context) {
        try {
            FastFunLogger.info("BaseFragment","registerNetworkCallback")
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // Registers only when no callback is held, so repeated calls do nothing until
            // unregisterNetworkCallback clears the field.
            networkCallback ?: let {
                // The system calls onAvailable right away for a network that is already up, so
                // when connected at registration that first call is swallowed; when offline, the
                // first onAvailable counts as a restore.
                isFirstRegister = NetworkUtil.isNetworkConnected(context)
                networkCallback = object : ConnectivityManager.NetworkCallback() {

                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        FastFunLogger.info("BaseFragment","onAvailable isFirstRegister:$isFirstRegister")
                        if (isFirstRegister) {
                            isFirstRegister = false
                            return
                        }
                        // onAvailable arrives off the main thread; the switch to Main and the
                        // binding check keep onNetworkRestored from running after the view is
                        // gone.
                        scope.launch(Dispatchers.Main) {
                            if (_binding != null) {
                                onNetworkRestored()
                            }
                        }
                    }
                }
                // 监听 WIFI 与蜂窝网络
                val networkRequest = NetworkRequest.Builder().addTransportType(
                    NetworkCapabilities.TRANSPORT_WIFI
                ).addTransportType(
                    NetworkCapabilities.TRANSPORT_CELLULAR
                ).build()
                // A request with two transport types matches a network that has either one, so
                // both WiFi and cellular reconnects reach the callback.
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback as ConnectivityManager.NetworkCallback)
            }
        } catch (ex: Throwable) {
            // Failures are only logged and never rethrown to the caller.
            FastFunLogger.errorWithThrowable("BaseFragment","regist",ex)
        }
    }
    /**
     * 解除网络监听
     */
    fun unregisterNetworkCallback(context: Context) {
        try {
            FastFunLogger.info("BaseFragment","unRegisterNetworkCallback")
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            networkCallback?.let {
                connectivityManager.unregisterNetworkCallback(it)
                // Clearing the field lets a later registerNetworkCallback build and register a
                // fresh callback with a freshly computed isFirstRegister.
                networkCallback = null
            }
        } catch (ex: Throwable) {
            FastFunLogger.errorWithThrowable("BaseFragment","unRegist",ex)
        }
    }

    /**
     * 是否为注册后的首次回调
     */
    private var isFirstRegister = true

    /** 协程作用域 */
    private val scope = MainScope()
    abstract fun initViews(view: View)

    abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): VB

    /** 安全获取 binding */
    val b: VB get() = checkNotNull(_binding)
    val binding: VB get() = b
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = createBinding(inflater, container)
        return b.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // 必须 dismiss，防止 WindowLeak
        if (::alertDialog.isInitialized && alertDialog.isShowing) {
            alertDialog.dismiss()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Monitoring stops before onViewReleased and before _binding is cleared, so subclasses can
        // still read b while releasing references.
        context?.let { stopNetworkMonitoring(it) }
        onViewReleased()
        _binding = null
    }

    open fun onNetworkRestored() {
    }

    open fun stopNetworkMonitoring(context: Context) {
        unregisterNetworkCallback(context)
    }

    open fun onViewContextReady(context: Context) {
        registerNetworkCallback(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        // Network monitoring starts only after initViews has run; a subclass that overrides
        // onViewContextReady decides whether it starts at all.
        context?.let(::onViewContextReady)
    }

    /**
     * 子类实现：释放 b 中所有持有引用（List/Handler/RecyclerView.Adapter/Dialog/Bitmap 等）
     * 子类可直接在此把 b 中的 Adapter 置 null，无需 override onDestroyView。
     */
    abstract fun onViewReleased()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        FastFunLogger.info("BaseFragment", "onConfigurationChanged: orientation=${newConfig.orientation}")
    }
    // ================== 适配 Android 13 通知权限 ==================
    fun scheduleNotificationPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {  // Android 13+
            val context = context
            // Nothing is scheduled when permission is already granted, or when the fragment has no
            // context or no view to post on.
            if (context != null &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // 延迟器
                view?.postDelayed({
                    requestNotificationPermission()
                }, 1000)
            }
        }
    }
    private fun requestNotificationPermission() {
            // 检查 Fragment 是否已经添加到宿主
        if (isDetached || isRemoving || !isAdded || view == null) {
            // The delayed call can fire after the fragment was removed or its view was destroyed,
            // so it is dropped in those states.
            return
        }
        // Asked through the activity, so the result reaches MainActivity with request code 1001.
        requireActivity().requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1001)
    }
    private fun onCancelClick(view: View) {
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
        // 用户拒绝时
        DevicePrefs.setUserAgreement(context, false)
        // Declining closes the flow: the refusal is stored and the host activity finishes.
        activity?.finish()
    }
    private fun onOkClick(view: View) {
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }

        // Consent is stored before onAgreed and before the ad and remote config setup, so all of
        // that runs after the agreement is recorded.
        DevicePrefs.setUserAgreement(context, true)
        Tracker.track("agree")
        onAgreed()

        ADCtrl.init()
        RemoteConfig.init()
        activity?.application?.let { app ->
            RemoteConfig.initIfAllowed(app, FastFunApp.getAppKey(), FastFunApp.getAppChannel())

        }
        scheduleNotificationPermissionRequest()
    }

    // 提取链接点击逻辑
    private fun createPrivacyLink(targetClass: Class<*>): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                // 用 startActivityNewTask 跳转页面
                NavigationHelper.startActivityNewTask(widget.context, targetClass)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.BLUE // 链接颜色，可自行调整
                ds.isUnderlineText = false // 是否显示下划线
                ds.clearShadowLayer()
            }
        }
    }
    private fun setupAgreementText(view: View) {
        // 1. 获取格式化文本（替换底部 App 名称）
        val agreementText = getString(
            R.string.subOpenLockShowMore,
            "OKGame Center",
            "OKGame Center"
        )

        // 2. 获取隐私政策/用户协议文本（复用字符串资源，避免硬编码）
        val privacyPolicyText = getString(R.string.pri_pro)
        val userAgreementText = getString(R.string.user_terminal_pro)

        // 3. 查找链接文本在字符串中的位置
        val privacyStart = agreementText.indexOf(privacyPolicyText)
        // indexOf returns the first match or -1; for the text "Read Privacy Policy" and the link
        // "Privacy Policy", start is 5 and end is 5 + 14 = 19.
        val privacyEnd = privacyStart + privacyPolicyText.length
        val userStart = agreementText.indexOf(userAgreementText)
        val userEnd = userStart + userAgreementText.length

        // 4. 构建可点击的 SpannableString（将隐私政策/用户协议设为可点击链接）
        val spannableString = SpannableString(agreementText).apply {
            // Spans are set only when both link texts are found; with EXCLUSIVE_EXCLUSIVE, text
            // inserted at either edge of a span stays outside the link.
            if (privacyStart >= 0 && privacyEnd >= 0 && userStart >= 0 && userStart >= 0) {
                // 隐私政策点击 → 跳转详情页
                setSpan(
                    createPrivacyLink(PrivacyStatementActivity::class.java),
                    privacyStart,
                    privacyEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // 用户协议点击 → 跳转详情页
                setSpan(
                    createPrivacyLink(UserAgreementActivity::class.java),
                    userStart,
                    userEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        // 5. 配置 TextView 显示效果
        val contentTextView = view.findViewById<TextView>(R.id.dialog_content_id)
        contentTextView.text = spannableString
        contentTextView.highlightColor = resources.getColor(android.R.color.transparent) // 去掉默认高亮
        contentTextView.movementMethod = LinkMovementMethod.getInstance() // 启用链接点击
    }
    fun showAgreementDialog() {
        // 如果 Activity 已经被销毁或正在被销毁，直接返回
        val act = activity
        // Showing a dialog on a finishing or destroyed activity can leak the window or fail, so
        // the dialog is skipped.
        if (act != null && (act.isFinishing || act.isDestroyed)) {
            FastFunLogger.info("BaseFragment", "Activity is finishing or destroyed, skip dialog")
            return
        }
        context?.let { context ->
            // 确保Activity未在结束中
            if (activity?.isFinishing == true) {
                return
            }
            val dialogView = View.inflate(context, R.layout.dialog_layout, null)
            setupAgreementText(dialogView)
            // The dialog is built only on the first call; later calls reuse it and just show it
            // again.
            if (!::alertDialog.isInitialized) {
                alertDialog =  createDialog(context, dialogView)
            }
            if (alertDialog.isShowing) {
                FastFunLogger.info("BaseFragment", "Dialog is already showing, dismissing before show")
                alertDialog.dismiss()
            }
            alertDialog.show()
            // 在show后立即设置
            alertDialog.window?.apply {
                // 1. 优先使用MATCH_PARENT
                setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT
                )
            }
            // Width and height are read back after setLayout only for the log line.
            val width = alertDialog.window?.attributes?.width
            val height = alertDialog.window?.attributes?.height

            FastFunLogger.info("BaseFragment", "Agreement dialog shown. Dialog width: $width, height: $height (after fix)")
            // Listeners are attached after show; because createDialog makes the dialog
            // non-cancelable, these two buttons are the only way to close it.
            dialogView.findViewById<TextView>(R.id.dialog_cancel).setOnClickListener(::onCancelClick)
            dialogView.findViewById<TextView>(R.id.dialog_ok).setOnClickListener(::onOkClick)
        }
    }
    fun createDialog(context: Context, dialogView: View): Dialog {
        val dialog = Dialog(context, R.style.DialogStyle) // 自定义 DialogStyle
        // 1. 基础属性配置：移除标题栏 + 设置自定义布局 + 禁止取消
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE) // 去掉系统默认标题
        dialog.setContentView(dialogView) // 加载自定义的 XML 布局
        dialog.setCanceledOnTouchOutside(false) // 禁止点击外部取消
        dialog.setCancelable(false) // 禁止返回键取消
        // 2. 窗口属性配置：全屏宽度 + 底部对齐 + 透明背景（解决默认带背景问题）
        dialog.window?.apply {
            setGravity(Gravity.BOTTOM) // 对话框底部显示
            // 2. 使用自定义的动画
            setWindowAnimations(R.style.DialogStyleAnimation)

            // 2. 禁止边距溢出屏幕的关键设置
            decorView.setPadding(0, 0, 0, 0) // 取消内边距

            // Applies the same immersive status bar setup that BaseActivity uses, here to the
            // dialog window.
            StatusBarUtil.applyImmersiveStatusBar(this, false)

            // 1. 移除默认的系统背景（关键！解决带背景问题）
            // 清除系统默认背景
            decorView.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            // 设置窗口宽度为全屏（左右无边距）
            attributes.width = windowManager.defaultDisplay.width // 明确使用屏幕宽度
            // This full height is replaced by WRAP_CONTENT when showAgreementDialog calls
            // setLayout after show.
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT
            // 确保划到最底部
            setGravity(Gravity.BOTTOM)
            // Assigning attributes back goes through setAttributes, which applies the edited
            // width, height and gravity to the window.
            attributes = attributes
            // 2. Dialog 窗口透明（避免窗口本身有默认背景，覆盖自定义背景）
            setBackgroundDrawableResource(android.R.color.transparent)
            setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }
}
