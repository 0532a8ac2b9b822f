/*
 * Shows a paged grid of hot CatItem entries with pull-to-refresh, load-more, error screens and
 * exposure reporting, backed by a fragment-scoped CatViewModel. onViewContextReady creates the
 * view model, observes hotGamesEvent and requests the first page, then builds the list and
 * adapter. Each LoadResult is routed to renderList or to an error handler, which stops the refresh
 * header or footer, toggles the loading, network-error and data-error layouts, and sets
 * adapter.active to false. Pull-to-refresh, checkEmptyState and every refreshFlow emission go
 * through onNetworkRestored, which always reloads from the first page.
 */
package com.game.fastfun.hot

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import analytics.Tracker
import app.binding.HotFragmentBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseFragment
import com.game.fastfun.base.LoadResult
import com.game.fastfun.cat.CatItem
import com.game.fastfun.history.HistoryActivity
import com.game.fastfun.utils.ExposureTracker
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NetworkUtil
import com.game.fastfun.vm.CatViewModel
import com.game.fastfun.vm.SharedViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.coroutines.launch

class HotFragment : BaseFragment<HotFragmentBinding>() {
    /**
     * Assigned only in onViewContextReady; checkEmptyState checks isInitialized, while the other
     * methods assume it is already set.
     */
    private lateinit var viewModel: CatViewModel
    
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: HotAdapter? = null
    private val items = ArrayList<CatItem>()
    /**
     * Activity-scoped, so it is shared with the hosting activity; its refreshFlow drives reloads
     * here.
     */
    private val activityViewModel by activityViewModels<SharedViewModel>()

    companion object {
        fun create(): HotFragment {
            val args = Bundle()
            val fragment = HotFragment()
            fragment.arguments = args
            return fragment
        }
    }
    
    /**
     * initEventTracking can run before initRecycler because the adapter is looked up only when
     * items are exposed.
     */
    override fun initViews(view: View) {
        FastFunLogger.info("HotFragment", "initView")
        initTitleBar()
        initHeader()
        initFooter()
        initErrorViews()
        initEventTracking()
    }
    
    private fun initEventTracking() {
        ExposureTracker(binding.dataList, object : ExposureTracker.ExposureListener {
            override fun onItemExposed(position: Int) {
            }

            // Positions that are out of range, that are not data type 0, or whose game is null are
            // skipped.
            override fun onBatchExposed(positions: List<Int>): Boolean {
                for (position in positions) {
                    // Only game entries (data type 0) are reported as shown
                    val item = adapter?.items?.getOrNull(position)?.takeIf { it.dataType == 0 }
                    item?.game?.let { game ->
                        Tracker.trackWithParams(
                            mapOf(
                                "source" to game.source,
                                "cat" to game.category,
                                "id" to game.gameid,
                                "n" to game.name
                            ),
                            "hotItemShow"
                        )
                    }
                }
                return true
            }
        })
    }
    
    /**
     * Always ends the header; with hasMore false the footer goes into its no-more-data state
     * instead of an ordinary finish.
     */
    private fun finishRefresh(hasMore: Boolean) {
        FastFunLogger.info("HotFragment", "finishRefresh hasMore: $hasMore")
        binding.refreshLayout.finishRefresh()
        if (hasMore) {
            binding.refreshLayout.finishLoadMore()
        } else {
            binding.refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }
    
    /**
     * Reloads when there is no current result, when its data is null, or when the list is empty.
     */
    fun checkEmptyState() {
        if (::viewModel.isInitialized) {
            val loadResult = viewModel.hotGamesEvent.value
            val items = loadResult?.data as ArrayList<*>?
            if (items.isNullOrEmpty()) {
                onNetworkRestored()
            }
        }
    }
    
    private fun initRecycler() {
        binding.actionBar.picBtnBack.setOnClickListener { activity?.finish() }
        val context = requireContext()
        // With 3 spans, positions 0, 1 and 2 take one span each and fill the first row; position 3
        // onward takes all 3 spans, so it sits alone on its row.
        layoutManager = GridLayoutManager(context, 3).apply {
            // The first three items share a row; every later item fills a whole row
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if (position < 3) 1 else 3
                }
            }
        }
        // The adapter starts empty and is filled only through replaceItems or appendItems in
        // renderList.
        val items = ArrayList<CatItem>()
        val adapter = HotAdapter(items, viewModel, requireActivity())
        binding.dataList.apply {
            layoutManager = this@HotFragment.layoutManager
            setHasFixedSize(true)
            itemAnimator = null
            setAdapter(adapter)
        }
        this.adapter = adapter
        layoutManager?.apply {
            setInitialPrefetchItemCount(100)
            isItemPrefetchEnabled = true
        }
        // Keeps up to 20 off-screen item views ready for reuse.
        binding.dataList.setItemViewCacheSize(20)
    }
    
    private fun initHeader() {
        binding.refreshLayout.apply {
            setEnableRefresh(true)
            setRefreshHeader(ClassicsHeader(requireContext()))
            // Goes through onNetworkRestored, so the spinner is shown and both error layouts are
            // hidden before the first page is requested.
            setOnRefreshListener {
                onNetworkRestored()
            }
        }
    }
    
    private fun initFooter() {
        binding.refreshLayout.apply {
            setEnableLoadMore(true)
            setRefreshFooter(ClassicsFooter(requireContext()))
            setOnLoadMoreListener {
                FastFunLogger.info("HotFragment", "onLoadMore triggered")
                smartLoadMore()
            }
        }
    }
    
    /**
     * When the view model reports no more pages, no request is made and the footer is closed at
     * once; otherwise the footer stays open until a LoadMoreSuccess or LoadMoreError arrives.
     */
    fun smartLoadMore() {
        FastFunLogger.info("HotFragment", "smartLoadMoreData")
        if (viewModel.hasMoreHotGames()) {
            viewModel.loadHotGames(false)
        } else {
            FastFunLogger.info("HotFragment", "no more data")
            finishRefresh(hasMore = false)
        }
    }
    
    private fun initErrorViews() {
        binding.netErrorLayout.setNetBtn.setOnClickListener {
            openNetworkSettings()
        }
        
        // Same steps as onNetworkRestored: show the spinner, hide both error layouts and reload
        // the first page.
        binding.dataErrorLayout.setDataBtn.setOnClickListener {
            binding.customLoading.visibility = View.VISIBLE
            binding.netErrorLayout.root.visibility = View.GONE
            binding.dataErrorLayout.root.visibility = View.GONE
            viewModel.loadHotGames(true)
        }
    }
    
    private fun initTitleBar() {
        binding.actionBar.apply {
            title.apply {
                text = getText(R.string.title_top_charts)
                paint.isFakeBoldText = true
            }
            picBtnBack.visibility = View.GONE
            picBtnHistory.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    NavigationHelper.startActivityNewTask(requireContext(), HistoryActivity::class.java)
                }
            }
        }
    }
    
    private fun hideLoading() {
        binding.customLoading.visibility = View.GONE
        adapter?.active = false
    }
    
    /**
     * Picks the layout from live connectivity: offline shows the settings prompt, online shows the
     * data-error layout with a refresh button and the net_error text.
     */
    private fun showNetError() {
        binding.customLoading.visibility = View.GONE
        if (!NetworkUtil.isNetworkConnected(requireContext())) {
            binding.netErrorLayout.root.visibility = View.VISIBLE
        } else {
            binding.dataErrorLayout.root.visibility = View.VISIBLE
            binding.dataErrorLayout.apply {
                setDataBtn.setText(R.string.refresh)
                setDataBtn.visibility = View.VISIBLE
                dataErrorText.visibility = View.VISIBLE
                dataErrorText.setText(R.string.net_error)
            }
        }
        adapter?.active = false
    }
    
    private fun openNetworkSettings() {
        try {
            // Falls back to the wireless settings screen when nothing resolves Wi-Fi settings; any
            // exception from starting the activity is logged instead of propagating.
            if (requireActivity().packageManager.resolveActivity(Intent(Settings.ACTION_WIFI_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivity(Intent(Settings.ACTION_WIFI_SETTINGS).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP })
            } else {
                startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP })
            }
        } catch (e: Exception) {
            FastFunLogger.error("HotFragment", "Failed to open settings: ${e.message}")
        }
    }
    
    override fun onViewContextReady(context: Context) {
        super.onViewContextReady(context)
        FastFunLogger.info("HotFragment", "initData")
        // Scoped to this fragment, unlike activityViewModel, so its state is not shared with the
        // activity.
        viewModel = ViewModelProvider(this)[CatViewModel::class.java]
        viewModel.apply {
            // Observed with the fragment as owner rather than the view lifecycle;
            // stopNetworkMonitoring removes it.
            hotGamesEvent.observe(this@HotFragment) { loadResult ->
                when (loadResult) {
                    is LoadResult.RefreshSuccess -> renderList(true, loadResult.data as List<CatItem>?)
                    is LoadResult.LoadMoreSuccess -> renderList(false, loadResult.data as List<CatItem>?)
                    is LoadResult.RefreshError -> {
                        binding.refreshLayout.finishRefresh()
                        showNetError()
                    }
                    is LoadResult.LoadMoreError -> {
                        // Marks the load-more as failed but leaves the list as it is.
                        binding.refreshLayout.finishLoadMore(false)
                        hideLoading()
                    }
                    else -> {}
                }
            }
            // The first page is requested before initRecycler creates the adapter; renderList
            // reaches the adapter only through a null-safe call.
            loadHotGames(true)
        }
        initRecycler()
        // Reload whenever the shared view model emits a refresh signal
        viewLifecycleOwner.lifecycleScope.launch {
            // The emitted value is ignored, so every emission reloads; collection stops when the
            // view lifecycle scope is cancelled.
            activityViewModel.refreshFlow.collect { isAvailable ->
                onNetworkRestored()
            }
        }
    }
    
    override fun onNetworkRestored() {
        binding.customLoading.visibility = View.VISIBLE
        binding.netErrorLayout.root.visibility = View.GONE
        binding.dataErrorLayout.root.visibility = View.GONE
        viewModel.loadHotGames(true)
    }
    
    override fun onViewReleased() {
        FastFunLogger.info("HotFragment", "uninitView")
    }
    
    /**
     * Reports the screen each time it becomes visible again, not when it is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            Tracker.track("hotCreate")
        }
    }
    
    override fun stopNetworkMonitoring(context: Context) {
        super.stopNetworkMonitoring(context)
        FastFunLogger.info("HotFragment", "unInitData")
        // Only the hotGamesEvent observer is removed here; refreshFlow collection ends with the
        // view lifecycle.
        viewModel.hotGamesEvent.removeObservers(this)
    }
    
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): HotFragmentBinding {
        return HotFragmentBinding.inflate(inflater, container, false)
    }
    
    /**
     * An empty or null page counts as the last one. For example, a refresh that returns 0 items
     * while online calls finishRefresh(false), so the footer shows no more data; showNetError then
     * sets the net_error text and the block below replaces it with no_data.
     */
    private fun renderList(isRefresh: Boolean, items: List<CatItem>?) {
        val hasMore = items != null && items.isNotEmpty()
        finishRefresh(hasMore)
        binding.customLoading.visibility = View.GONE
        // When offline, the network-error layout is shown, but a non-null page is still applied to
        // the adapter below.
        if (!NetworkUtil.isNetworkConnected(requireContext())) {
            binding.netErrorLayout.root.visibility = View.VISIBLE
        } else if (isRefresh && items.isNullOrEmpty()) {
            showNetError()
            binding.dataErrorLayout.apply {
                setDataBtn.setText(R.string.refresh)
                setDataBtn.visibility = View.VISIBLE
                dataErrorText.visibility = View.VISIBLE
                dataErrorText.setText(R.string.no_data)
            }
        }
        adapter?.apply {
            active = false
            // A null page leaves the current rows untouched; otherwise a refresh replaces the
            // rows, a load-more appends them, and the whole list is redrawn.
            if (items != null) {
                if (isRefresh) {
                    replaceItems(items)
                } else {
                    appendItems(items)
                }
                notifyDataSetChanged()
            }
        }
    }
}
