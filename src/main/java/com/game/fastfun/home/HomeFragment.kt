/*
 * Shows a home list of category sections in a pull-to-refresh RecyclerView, with loading,
 * network-error and data-error overlays on top. initViews wires the action bar, list, refresh and
 * exposure tracking; onViewContextReady creates CatViewModel, observes homeEvent and starts the
 * first loadHomeGames. Success events go to refreshList, which replaces items and creates or
 * updates HomeAdapter, while error events go to updateNetworkState, which picks an overlay by
 * connectivity. Pull-to-refresh, SharedViewModel retry events and the data-error button each end
 * in loadHomeGames.
 */
package com.game.fastfun.home

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.game.fastfun.R
import com.game.fastfun.base.BaseFragment
import com.game.fastfun.base.LoadResult
import com.game.fastfun.history.HistoryActivity
import com.game.fastfun.utils.ExposureTracker
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NetworkUtil
import com.game.fastfun.vm.CatViewModel
import com.game.fastfun.vm.SharedViewModel
import com.scwang.smart.refresh.header.ClassicsHeader
import analytics.Tracker
import app.binding.AiToolsFragmentBinding
import kotlinx.coroutines.launch

class HomeFragment : BaseFragment<AiToolsFragmentBinding>() {

    /**
     * Assigned only in onViewContextReady, so stopNetworkMonitoring and the data-error button must
     * not run before it.
     */
    private lateinit var viewModel: CatViewModel

    private val sharedViewModel: SharedViewModel by activityViewModels()
    var layoutManager: LinearLayoutManager? = null
    var adapter: HomeAdapter? = null
    /**
     * setupRecyclerView runs again on configuration change; this flag keeps the spacing decoration
     * from being added a second time, which would stack the offsets.
     */
    private var itemDecorationAdded = false

    /**
     * Current sections. The exposure handler indexes it by adapter position, so it must hold the
     * same order as the adapter's data.
     */
    var items = ArrayList<HomeSection>()

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): AiToolsFragmentBinding =
        AiToolsFragmentBinding.inflate(inflater, container, false)

    override fun initViews(view: View) {
        FastFunLogger.info("HomeFragment", "initView")

        // 设置ActionBar
        binding.actionBar.title.text = getString(R.string.title_home)
        binding.actionBar.picBtnRefresh.visibility = View.GONE
        binding.actionBar.picBtnBack.visibility = View.GONE
        binding.actionBar.picBtnHistory.visibility = View.VISIBLE
        binding.actionBar.picBtnHistory.setOnClickListener {
            NavigationHelper.startActivityNewTask(
                requireContext(),
                HistoryActivity::class.java
            )
        }

        // 设置RecyclerView
        setupRecyclerView()

        setupEmptyActions()

        setupRefresh()

        setupExposure()

        scheduleNotificationPermissionRequest()
    }


    override fun onViewContextReady(context: Context) {
        super.onViewContextReady(context)

        FastFunLogger.info("HomeFragment", "initData")

        viewModel = ViewModelProvider(this)[CatViewModel::class.java]
        // Observers are tied to the fragment itself, not the view lifecycle, and are removed
        // explicitly in stopNetworkMonitoring.
        viewModel.homeEvent.observe(this) { event ->
            when (event) {
                is LoadResult.NotAllow -> {
                    FastFunLogger.info("HomeFragment", "observe showAgreementDialog")
                    showAgreementDialog()
                }

                is LoadResult.RefreshSuccess -> {
                    // The cast assumes the payload is an ArrayList of HomeSection. Load-more
                    // results go through the same refreshList, so they replace the whole list
                    // rather than append to it.
                    refreshList(event.data as ArrayList<HomeSection>)
                }

                is LoadResult.RefreshError -> {
                    updateNetworkState()
                }

                is LoadResult.LoadMoreSuccess -> {
                    // 更新列表
                    refreshList(event.data as ArrayList<HomeSection>)
                }

                is LoadResult.LoadMoreError -> {
                    // 网络错误状态
                    updateNetworkState()
                }
            }
        }

        // 加载初始数据
        viewModel.loadHomeGames()

        // 监听 SharedViewModel 的重试请求
        viewLifecycleOwner.lifecycleScope.launch {
            // Each retry event reloads through onNetworkRestored; the coroutine is cancelled with
            // the view lifecycle.
            sharedViewModel.getRetryEvent().collect {
                onNetworkRestored()
            }
        }
    }

    override fun onNetworkRestored() {
        FastFunLogger.info("HomeFragment", "smartRefreshData")
        // Loads only while a context is attached, so a refresh after detach does nothing.
        context?.let {
            viewModel.loadHomeGames()
        }
    }

    override fun stopNetworkMonitoring(context: Context) {
        super.stopNetworkMonitoring(context)
        FastFunLogger.info("HomeFragment", "unInitData")
        // Drops the observers registered in onViewContextReady.
        viewModel.homeEvent.removeObservers(this)
    }

    override fun onViewReleased() {
        FastFunLogger.info("HomeFragment", "unInitView")
    }

    /**
     * 设置RecyclerView
     */
    private fun setupRecyclerView() {
        binding.actionBar.picBtnBack.setOnClickListener { activity?.finish() }
        // 优化的布局管理器配置
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false).apply {
            // 预加载设置
            initialPrefetchItemCount = 100
            isItemPrefetchEnabled = true
        }

        binding.dataList.setHasFixedSize(true)
        binding.dataList.setLayoutManager(layoutManager)
        binding.dataList.setItemViewCacheSize(20)
        binding.dataList.setDrawingCacheEnabled(true)
        binding.dataList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
        // Only the first call adds the 36 dp spacing, converted to pixels.
        if (!itemDecorationAdded) {
            binding.dataList.addItemDecoration(
                SpacingItemDecoration(
                    DensityUtil.dpToPx(
                        36
                    )
                )
            )
            itemDecorationAdded = true
        }
    }

    /**
     * 设置智能刷新
     */
    private fun setupRefresh() {
        binding.refreshLayout.apply {
            setEnableRefresh(true)
            setRefreshHeader(ClassicsHeader(requireContext()))
            // The spinner is stopped later by refreshList or updateNetworkState, whichever handles
            // the result.
            setOnRefreshListener {
                onNetworkRestored()
            }
        }
    }

    /**
     * 设置空状态的操作按钮
     */
    private fun setupEmptyActions() {
        // 网络错误状态的按钮
        binding.netErrorLayout.setNetBtn.setOnClickListener {
            openWifiSettings()
        }
        // 数据错误状态的按钮
        binding.dataErrorLayout.setDataBtn.setOnClickListener {
            // Hides both error overlays and shows the loading view before reloading, so the next
            // result starts from a clean state.
            binding.customLoading.visibility = View.VISIBLE
            binding.netErrorLayout.root.visibility = View.GONE
            binding.dataErrorLayout.root.visibility = View.GONE
            viewModel.loadHomeGames()
        }
    }

    /**
     * 更新网络状态
     */
    private fun updateNetworkState() {
        binding.customLoading.visibility = View.GONE
        binding.refreshLayout.finishRefresh()
        // Offline shows the network overlay with its WiFi-settings button; online shows the data
        // overlay with a refresh button and net_error text. Neither branch hides the other
        // overlay.
        if (!NetworkUtil.isNetworkConnected(context)) {
            binding.netErrorLayout.root.visibility = View.VISIBLE
        } else {
            binding.dataErrorLayout.root.visibility = View.VISIBLE
            binding.dataErrorLayout.setDataBtn.setText(R.string.refresh)
            binding.dataErrorLayout.setDataBtn.visibility = View.VISIBLE
            binding.dataErrorLayout.dataErrorText.visibility = View.VISIBLE
            binding.dataErrorLayout.dataErrorText.setText(R.string.net_error)
        }
    }


    /**
     * 打开WiFi设置
     */
    private fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        // Request code 0.
        startActivityForResult(intent, 0)
    }

    private fun setupExposure() {
        ExposureTracker(
            binding.dataList,
            object : ExposureTracker.ExposureListener {
                override fun onItemExposed(position: Int) {
                }

                override fun onBatchExposed(positions: List<Int>): Boolean {
                    // Position 0 is skipped. Each other exposed section sends one homeCatListShow
                    // with its category name, empty when absent, then one homeCatGameShow for each
                    // of up to its first three games. Example: positions [0, 2], where section 2
                    // has 5 games, give 1 list event and 3 game events.
                    if (!positions.isNullOrEmpty()) {
                        for (position in positions) {
                            if (position > 0) {
                                FastFunLogger.info(
                                    "HomeFragment",
                                    "cap list Exposure position: $position"
                                )
                                // Reads items directly by position, so the position must lie
                                // inside the current list.
                                val catName = items[position].categoryGame?.category?.name ?: ""
                                Tracker.trackWithParams(
                                    mapOf("cat" to catName),
                                    "homeCatListShow"
                                )
                                // 上报游戏
                                val catGroup = items[position].categoryGame?.category?.name
                                val games = items[position].categoryGame?.games
                                if (games != null) {
                                    for (g in games.take(3)) {
                                        Tracker.trackWithParams(
                                            mapOf(
                                                "cat_group" to catGroup,
                                                "source" to g.source,
                                                "cat" to g.category,
                                                "id" to g.gameid,
                                                "n" to g.name,
                                            ),
                                            "homeCatGameShow"
                                        )
                                    }
                                }
                            }
                        }
                    }
                    return true
                }
            })
    }

    fun refreshList(infoList: ArrayList<HomeSection>?) {
        binding.refreshLayout.finishRefresh()

        // For a null or empty list, updateNetworkState chooses the overlay first. When online, the
        // data overlay's text is then overwritten with no_data. When offline, only the network
        // overlay is visible, and the data overlay's text changes stay hidden.
        if (infoList.isNullOrEmpty()) {
            FastFunLogger.info("HomeFragment", "refreshSuccess empty")
            updateNetworkState()
            binding.dataErrorLayout.setDataBtn.setText(R.string.refresh);
            binding.dataErrorLayout.setDataBtn.visibility = View.VISIBLE
            binding.dataErrorLayout.dataErrorText.visibility = View.VISIBLE
            binding.dataErrorLayout.dataErrorText.setText(R.string.no_data);
            return
        }

        FastFunLogger.info("HomeFragment", "refreshSuccess infoList is not empty")
        binding.customLoading.visibility = View.GONE
        binding.netErrorLayout.root.visibility = View.GONE
        binding.dataErrorLayout.root.visibility = View.GONE

        // items is cleared before it is pointed at infoList. If infoList were this same list, it
        // would be emptied first, which is why onConfigurationChanged passes a copy.
        items.clear()
        items = infoList

        val currentAdapter = adapter
        // The first non-empty result creates the adapter; later results go through updateItems on
        // the existing one.
        if (currentAdapter == null) {
            adapter = HomeAdapter(this, infoList)
            binding.dataList.adapter = adapter
        } else {
            currentAdapter.updateItems(infoList)
        }

    }

    override fun onAgreed() {
        // Called after the agreement dialog shown for a NotAllow event, to load the home data
        // again.
        viewModel.reloadHome()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Detaches and discards the adapter, then rebuilds the layout manager. The decoration is
        // not re-added because of itemDecorationAdded. Any failure is only logged.
        try {
            // 重新初始化RecyclerView以确保布局正确
            binding.dataList.adapter = null

            // 重置adapter
            adapter = null

            // 重新设置RecyclerView
            setupRecyclerView()

            // 重新加载数据
            if (!items.isEmpty()) {
                // The copy survives the clear inside refreshList, which would otherwise empty the
                // list being passed.
                refreshList(ArrayList(items))
            }
        } catch (e: Exception) {
            FastFunLogger.warn("HomeFragment", "onConfigurationChanged re-init failed: ${e.message}")
        }
    }

    /**
     * Makes onResume send homeCreate just once, on the first resume while visible. Later reveals
     * are reported by onHiddenChanged.
     */
    private var firstShow = true

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Tracker.track("homeCreate")
        }
    }

    override fun onResume() {
        super.onResume()
        if (firstShow && !isHidden) {
            Tracker.track("homeCreate")
            firstShow = false // 避免重复埋点
        }
    }

    companion object
}
