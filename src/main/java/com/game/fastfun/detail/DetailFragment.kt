/*
 * Shows a game's detail as a scrolling list: the arguments supply detailId, from and trackMap, a
 * CatViewModel loads the detail, and its LoadResult events feed a DetailAdapter. Refresh results
 * replace the rows and load-more results append them. The same handler also switches the loading
 * spinner, the network-error view and the no-data view. The retry button, the pull listeners,
 * onNetworkRestored, changeDetailId and loadMore all end in loadGameDetail with the current
 * detailId. Entry, exposure of rows after the first, and foreground stay time are reported through
 * Tracker with detailId and from.
 */
package com.game.fastfun.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.HotFragmentBinding
import analytics.Tracker
import com.game.fastfun.R
import com.game.fastfun.base.BaseFragment
import com.game.fastfun.base.LoadResult
import com.game.fastfun.history.HistoryActivity
import com.game.fastfun.history.HistoryViewModel
import com.game.fastfun.home.SpacingItemDecoration
import com.game.fastfun.home.DensityUtil
import com.game.fastfun.utils.ExposureTracker
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NetworkUtil
import com.game.fastfun.vm.CatViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader

class DetailFragment : BaseFragment<HotFragmentBinding>()  {
    private lateinit var viewModel: CatViewModel
    private var layoutManager: LinearLayoutManager? = null
    private var adapter: DetailAdapter? = null

    // detailId 成员变量
    private var detailId: String = ""

    // from 成员变量（来源）
    private var from: String = ""

    // trackMap 成员变量
    private var trackMap: Map<String?, String?> = emptyMap()

    // Fragment 前台停留时长统计
    private var startTime: Long = 0L
    /**
     * Set in onResume and cleared in onPause, so each resume and pause pair reports one stay time;
     * startTime is read only while this is true.
     */
    private var isTiming: Boolean = false

    // 历史记录 ViewModel
    lateinit var historyViewModel: HistoryViewModel


    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): HotFragmentBinding {
        return HotFragmentBinding.inflate(inflater, container, false)
    }

    /**
     * The adapter and the first load read from and detailId, so parseArguments must already have
     * filled them, or both are still empty strings. Observing with the fragment as owner ties the
     * event stream to its lifecycle, and stopNetworkMonitoring removes this observer.
     */
    override fun onViewContextReady(context: Context) {

        FastFunLogger.debug("DetailFragment", "initData")
        // 初始化 ViewModel
        viewModel = ViewModelProvider(this).get(CatViewModel::class.java)
        // 初始化历史记录 ViewModel
        historyViewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(requireActivity().application)).get(HistoryViewModel::class.java)
        // 创建 Adapter 时传入 from
        adapter = DetailAdapter(ArrayList(), historyViewModel, from)
        // 监听事件
        viewModel.detailEvent.observe(this@DetailFragment) { event: LoadResult ->

            when (event) {
                // 首次加载/下拉刷新 - 替换列表
                is LoadResult.RefreshSuccess -> {
                    onDataLoaded(
                        true,
                        event.data as MutableList<DetailItem>?
                    )
                }
                is LoadResult.RefreshError -> {
                    // A failed refresh leaves the rows as they are and only picks an error view
                    // from the network state and the adapter count.
                    updateEmptyState()
                }

                // 上拉加载更多 - 添加到列表
                is LoadResult.LoadMoreSuccess -> {
                    onDataLoaded(
                        false,
                        event.data as MutableList<DetailItem>?
                    )
                }

                is LoadResult.LoadMoreError -> {
                    // A failed load-more only stops the spinner; the rows and the error views stay
                    // as they were.
                    hideLoading()
                }

                else -> {}
            }
        }

        viewModel.loadGameDetail(detailId)
    }

    override fun initViews(contentView: View) {

        FastFunLogger.debug("DetailFragment", "initView")


        // Fills detailId, from and trackMap, which the later load, adapter and tracking calls
        // read.
        parseArguments()
        setupRecyclerView()
        
        setupRefreshHeader()
        setupRefreshFooter()
        setupErrorClicks()
        
        // 设置曝光监测
        setupExposureTracking()

        // 上报进入详情页埋点
        Tracker.trackWithParams(
            mapOf(
                "id" to detailId,
                "from" to from
            ),
            "detailsEnter"
        )

    }

    /**
     * 设置曝光监测
     */
    private fun setupExposureTracking() {
        // The tracker reports visible rows in batches; only onBatchExposed does any work here.
        ExposureTracker(binding.dataList, object : ExposureTracker.ExposureListener {
            override fun onItemExposed(position: Int) {
                // 单个曝光回调（不使用）
            }
            
            override fun onBatchExposed(exposedPositions: List<Int>): Boolean {
                // 批量曝光回调 - 逐个上报埋点
                exposedPositions?.forEach { position ->
                    FastFunLogger.debug("DetailFragment", "detail list Exposure position: ${position}")

                    // Row 0 is never reported, so only rows from index 1 onward count as
                    // similar-game shows; rows whose game is null are skipped too.
                    if (position > 0) {
                        val detailItem = adapter?.getItems()?.get(position)
                        detailItem?.game?.let { game ->
                            Tracker.trackWithParams(
                                mapOf(
                                    "source" to game.source,     // 游戏源
                                    "cat" to game.category,      // 分类id
                                    "id" to game.gameid,         // 游戏id
                                    "n" to game.name,            // 游戏名称
                                    "from" to from               // 来源
                                ),
                                "detailsSimilarShow"
                            )
                        }
                    }

                }
                return true
            }
        })
    }


    private fun setupRecyclerView() {
        // parseArguments sets the same back handler again; both versions finish the activity.
        binding.actionBar.picBtnBack.setOnClickListener {
            activity?.finish()
        }
        // Prefetching up to 100 items, together with the 20-view cache below, keeps nearby rows
        // ready while scrolling.
        layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false).apply {
            setInitialPrefetchItemCount(100) // 添加预取配置
        }
        layoutManager?.setItemPrefetchEnabled(true)
        binding.dataList.setHasFixedSize(true) // 优化固定大小，减少布局计算次数
        
        binding.dataList.setLayoutManager(layoutManager)
        binding.dataList.setItemViewCacheSize(20)
        binding.dataList.setDrawingCacheEnabled(true) // 启用绘图缓存
        binding.dataList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH) // 高质量缓存
        // The spacing is zero dp, so the decoration adds no gap between rows.
        binding.dataList.addItemDecoration(SpacingItemDecoration(DensityUtil.dpToPx(0)))
    }

    private fun setupRefreshHeader() {
        // Pull-to-refresh and load-more both start disabled, so their listeners fire only if
        // something enables them later.
        binding.refreshLayout.setEnableRefresh(false)
        binding.refreshLayout.setRefreshHeader(ClassicsHeader(getContext()))

        // A refresh reuses onNetworkRestored: the spinner comes on, the error views go off, and
        // detailId is requested again.
        binding.refreshLayout.setOnRefreshListener { _ -> onNetworkRestored() }
    }


    private fun setupErrorClicks() {

        binding.netErrorLayout.setNetBtn.setOnClickListener {

            openWifiSettings()
        }


        // Retry from the data-error view shows the spinner, hides both error views and requests
        // the same id again.
        binding.dataErrorLayout.setDataBtn.setOnClickListener {
            binding.customLoading.setVisibility(View.VISIBLE)
            binding.netErrorLayout.root.setVisibility(View.GONE)
            binding.dataErrorLayout.root.setVisibility(View.GONE)
            viewModel.loadGameDetail(detailId);

        }


    }

    private fun setupRefreshFooter() {
        binding.refreshLayout.setEnableLoadMore(false)

        binding.refreshLayout.setRefreshFooter(ClassicsFooter(getContext()))
        binding.refreshLayout.setOnLoadMoreListener { _ ->
            loadMore()
        }
    }

    private fun parseArguments() {
        // 接收传递的参数
        arguments?.let {
            // A missing key falls back to an empty string, and a trackMap that is absent or not a
            // Map becomes an empty map.
            detailId = it.getString("detailId", "") ?: ""
            // 接收 from 参数
            from = it.getString("from", "") ?: ""
            // 接收 trackMap 参数
            @Suppress("UNCHECKED_CAST")
            trackMap = (it.getSerializable("trackMap") as? Map<String?, String?>) ?: emptyMap()
        }

        binding.actionBar.title.setText(getText(R.string.title_details))
        binding.actionBar.title.paint.setFakeBoldText(true)
        binding.actionBar.picBtnBack.visibility = View.VISIBLE
        binding.actionBar.picBtnBack.setOnClickListener {
            activity?.finish()
        }
        // 显示历史记录按钮
        binding.actionBar.picBtnHistory.visibility = View.VISIBLE
        binding.actionBar.picBtnHistory.setOnClickListener {
            NavigationHelper.startActivityNewTask(requireContext(), HistoryActivity::class.java)
        }


    }

    private fun  hideLoading(){
        binding.customLoading.setVisibility(View.GONE)
    }

    private fun updateEmptyState() {

        hideLoading()

        // The network is checked first. When offline, only the network-error view is shown and the
        // data-error view is left as it was. When online, the data-error view appears only if the
        // adapter has no rows.
        if( !NetworkUtil.isNetworkConnected(context)){
            binding.netErrorLayout.root.setVisibility(View.VISIBLE)
        }else{
            if (adapter?.getItemCount() == 0) {
                binding.dataErrorLayout.root.setVisibility(android.view.View.VISIBLE)
            }else{
                binding.dataErrorLayout.root.setVisibility(View.GONE)
            }
        }

    }

    private fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        startActivityForResult(intent, 0)
    }

    /**
     * Used by retry, pull-to-refresh and changeDetailId; it resets the screen to the loading state
     * before requesting detailId again.
     */
    override fun onNetworkRestored() {
        binding.customLoading.setVisibility(View.VISIBLE)
        binding.netErrorLayout.root.setVisibility(View.GONE)
        binding.dataErrorLayout.root.setVisibility(View.GONE)
        viewModel.loadGameDetail(detailId);
    }

    /**
     * Switches this fragment to another game. The list stays hidden until onDataLoaded makes
     * refreshLayout visible again, and the old rows stay in the adapter until a refresh result
     * replaces them.
     */
    fun changeDetailId( detailId: String) {
        this.detailId = detailId
        // 隐藏列表并重新加载
        this.binding.refreshLayout.setVisibility(View.GONE)
        onNetworkRestored()
    }

    private fun onDataLoaded(isRefresh: Boolean, datas: MutableList<DetailItem>?) {
        // An empty or null batch counts as the end of the data: an empty list calls
        // finishLoadMoreWithNoMoreData, while a batch of three items just finishes the load. The
        // refresh is finished in both cases.
        setLoadMoreState(!(datas == null || datas.isEmpty()))

        hideLoading()
        binding.refreshLayout.setVisibility(View.VISIBLE)

        // When offline, the network-error view is shown even though a batch arrived; the batch is
        // still applied below.
        if (!NetworkUtil.isNetworkConnected(context)) {
            binding.netErrorLayout.root.setVisibility(View.VISIBLE)
        } else {
            if (datas == null || datas.isEmpty()) {
                // This reads the adapter count before this batch is applied, so it sees the list
                // already shown; an empty refresh clears that list, so the view is shown then.
                updateEmptyState()
                // Only an empty, non-null refresh forces the view on here; an empty load-more or a
                // null refresh keeps what updateEmptyState chose.
                if (isRefresh && datas != null) binding.dataErrorLayout.root.setVisibility(View.VISIBLE)
                // Sets up the data-error view as a no-data prompt with a refresh button, whether
                // or not it is currently visible.
                binding.dataErrorLayout.setDataBtn.setText(R.string.refresh)
                binding.dataErrorLayout.setDataBtn.setVisibility(View.VISIBLE)
                binding.dataErrorLayout.dataErrorText.setVisibility(View.VISIBLE)
                binding.dataErrorLayout.dataErrorText.setText(R.string.no_data)
            }
        }
        // A null batch leaves the rows untouched, but the adapter is still attached or notified
        // below.
        adapter?.apply {
            if (datas != null) {
                if (isRefresh) {
                    replaceItems(datas)
                } else {
                    addItems(datas)
                }
            }

            // 检查并设置adapter
            if (binding.dataList.getAdapter() == null) {
                // The first batch attaches the adapter; later batches redraw the whole list
                // through notifyDataSetChanged.
                binding.dataList.setAdapter(this)
            } else {
                notifyDataSetChanged()
            }
            // 刷新后滚动到列表顶部
            if (isRefresh) {
                binding.dataList.scrollToPosition(0)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Reports only when onResume has started timing, so a pause with no prior resume sends
        // nothing.
        if (isTiming) {
            val duration = System.currentTimeMillis() - startTime
            isTiming = false
            // Milliseconds are rounded to whole seconds: 2499 ms gives 2, 2500 ms gives 3, and
            // anything under 500 ms gives 0.
            val durationSeconds = Math.round(duration / 1000.0f)
            reportStayTime(durationSeconds.toLong())
            FastFunLogger.debug("DetailFragment", "Fragment paused, stay duration: ${duration}ms")
        }
    }

    override fun onResume() {
        super.onResume()
        // 开始计时存入成员变量
        startTime = System.currentTimeMillis()
        isTiming = true
        FastFunLogger.debug("DetailFragment", "Fragment resumed, start timing")
    }

    private fun reportStayTime(duration: Long) {
        // The duration is sent as a string of seconds, together with the current detailId, which
        // changeDetailId may have changed since timing began.
        Tracker.trackWithParams(
            mapOf(
                "duration" to duration.toString(),
                "id" to detailId,
                "from" to from
            ),
            "detailsStayTime"
        )
    }

    override fun stopNetworkMonitoring(context: Context) {

        FastFunLogger.debug("DetailFragment", "unInitData")
        // Removes every observer this fragment registered on detailEvent, including the one from
        // onViewContextReady.
        val event = viewModel.detailEvent
        event.removeObservers(this)

    }
    override fun onViewReleased() {
        FastFunLogger.debug("DetailFragment", "unInitView")
    }
    /**
     * Sends the same request as the first load; rows are appended only when the view model answers
     * with LoadMoreSuccess.
     */
    fun loadMore() {
        viewModel.loadGameDetail(detailId)
    }

    /**
     * 设置上拉加载状态
     */
    private fun setLoadMoreState(hasMore: Boolean) {
        // The refresh is always closed before the load-more state is set, so the spinner from
        // either gesture stops on every batch.
        binding.refreshLayout.finishRefresh()
        if (hasMore) binding.refreshLayout.finishLoadMore() else binding.refreshLayout.finishLoadMoreWithNoMoreData()
    }


    companion object {
        /**
         * trackMap is cast to HashMap so it can be stored as Serializable, which means a caller
         * passing another Map type fails at that cast. detailId and from are stored as plain
         * strings that parseArguments reads back.
         */
        fun newInstance(detailId: String, from: String = "", trackMap: Map<String, String> = HashMap()): DetailFragment =
            DetailFragment().apply {
                arguments = Bundle().apply {
                    // 添加 detailId 参数
                    putString("detailId", detailId)
                    // 添加 from 参数
                    putString("from", from)
                    // 添加 trackMap 参数
                    putSerializable("trackMap", trackMap as HashMap<String, String>)
                }
            }
    }


}
