/*
 * Shows a category screen: a vertical list of category tabs and a paged, pull-to-refresh list of
 * games for the selected tab, with a default/hot sort toggle. onViewContextReady creates the
 * fragment-scoped view model, registers observers, builds the game adapter and requests labels. A
 * label result builds the tab adapter, which picks a tab and calls onNetworkRestored; that call
 * then requests games for catId and sortMode. Tab clicks, the sort toggle, pull-to-refresh, the
 * retry button and the shared refreshEvent all go through onNetworkRestored. Game results replace
 * or append rows in catAdapter, and ExposureTracker reports which rows were seen.
 */
package com.game.fastfun.cat

import analytics.Tracker
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.CatFragmentBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseFragment
import com.game.fastfun.base.LoadResult
import com.game.fastfun.history.HistoryActivity
import com.game.fastfun.home.DensityUtil
import com.game.fastfun.home.SpacingItemDecoration
import com.game.fastfun.utils.ExposureTracker
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NetworkUtil
import com.game.fastfun.vm.CatViewModel
import com.game.fastfun.vm.SharedViewModel
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import kotlinx.coroutines.launch

class CatFragment : BaseFragment<CatFragmentBinding>() {
    /**
     * Assigned in onViewContextReady; checkEmptyAndReload checks isInitialized before reading it,
     * because it can be called from outside.
     */
    lateinit var viewModel: CatViewModel
    private var exposureTracker: ExposureTracker? = null
    /**
     * -1 means no category is chosen yet; selectTab replaces any non-positive value with the first
     * label's id, and the sort toggle does nothing while this stays at or below 0.
     */
    private var catId: Int = -1
    private var catName: String? = "Hot"
    /**
     * 0 is default order and 1 is hot; the value is passed to loadCatGames, copied into
     * catAdapter.source and reported as "default" or "hot" in exposure events.
     */
    private var sortMode: Int = 0

    /**
     * Read once, on first use; missing arguments or a missing key give false.
     */
    private val moreFlagProvider: Boolean by lazy { 
        arguments?.getBoolean("more_flag") == true 
    }
    private val sharedViewModel by activityViewModels<SharedViewModel>()
    
    private var catAdapter: CatAdapter? = null
    private var tabAdapter: CatLabelAdapter? = null

    companion object {
        /**
         * 创建并返回CatFragment实例
         */
        fun newInstance(
            catId: Int = -1,
            catName: String? = null,
            moreFlag: Boolean = false
        ): CatFragment {
            // A null catName is stored as a null value, and readArguments turns it into "Hot",
            // because Bundle.getString with a default also returns the default for a stored null.
            return CatFragment().apply {
                arguments = Bundle().apply {
                    putInt("catId", catId)
                    putString("catName", catName)
                    putBoolean("more_flag", moreFlag)
                }
            }
        }
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): CatFragmentBinding {
        return CatFragmentBinding.inflate(inflater, container, false)
    }

    override fun onViewContextReady(context: Context) {
        super.onViewContextReady(context)
        // Scoped to this fragment, unlike sharedViewModel, which is shared through the activity.
        viewModel = ViewModelProvider(this).get(CatViewModel::class.java)
        observeViewModels()
        initAdapter()
        // observeViewModels runs first so the label result of this request reaches
        // handleLabelResult.
        viewModel.loadCatLabels(true)
        
        // 监听事件流
        viewLifecycleOwner.lifecycleScope.launch {
            getActivityViewModel().refreshEvent.collect {
                onNetworkRestored()
            }
        }
    }

    /**
     * 初始化视图组件
     */
    override fun initViews(view: View) {
        readArguments()
        setupTitleBar()
        setCommonUI()
        setupRecyclerView()
        setupRefreshLayout()
        setupRetryListeners()
        setupExposureTracker()
        // Only the secondary spinner is hidden here; customLoading is shown and hidden by the load
        // paths.
        hideProgress()
    }

    override fun onViewReleased() {
    }

    private fun readArguments() {
        arguments?.let {
            catId = it.getInt("catId", -1)
            catName = it.getString("catName", "Hot")
        }
    }

    private fun initAdapter() {
        val items = ArrayList<CatItem>()
        // The adapter starts empty and takes catId and sortMode as they are at this moment. It is
        // attached to dataList only when the first game result arrives in updateCatList.
        catAdapter = CatAdapter(catId, items, viewModel, requireActivity(), sortMode)
    }

    private fun setupRecyclerView() {
        binding.dataList.apply {
            layoutManager = LinearLayoutManager(this@CatFragment.context).apply {
                initialPrefetchItemCount = 100
                isItemPrefetchEnabled = true
            }.also { // 应用配置到现有对象
                setHasFixedSize(true)
                isDrawingCacheEnabled = true
                setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
                addItemDecoration(SpacingItemDecoration(DensityUtil.dpToPx(0)))
            }
        }
        // 将 LayoutManager 赋值给 binding.catList 的 layoutManager 属性
        binding.catList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
    }

    private fun setupTabAdapter(dataList: ArrayList<CatLabelItem>) {
        // Returning on an empty list keeps selectTab from calling first() on it, which would
        // throw.
        if (dataList.isEmpty()) return

        // Only selection events act. The game list is cleared at once, so rows from the old
        // category are not shown while the new one loads.
        tabAdapter = CatLabelAdapter(dataList) { position, item, isSelected ->
            if (isSelected) {
                catId = item.catId
                catName = item.title
                binding.catListTitle.text = item.title
                catAdapter?.apply {
                    setItems(ArrayList<CatItem>())
                    notifyDataSetChanged()
                }
                // tabAdapter is set by now, so this loads games for the new catId rather than
                // labels again.
                onNetworkRestored()
                Tracker.trackWithParams(mapOf("cat_group" to catId.toString(), "n" to item.title), 
                    "catTabClick")
            }
        }
        binding.catList.adapter = tabAdapter
        // selectTab must run before onNetworkRestored so that the first game request uses the
        // chosen tab's catId.
        selectTab(dataList, tabAdapter)
        onNetworkRestored()
    }

    private fun setCommonUI() {
        binding.toggleSwitch.setOnOptionSelectedListener { position ->
            when (position) {
                0 -> {
                    FastFunLogger.debug("ToggleSwitch", "Default selected")
                    // The guard skips repeat taps on the current option and skips any change
                    // before a category is chosen; sortMode is then left as it was.
                    if (catId > 0 && sortMode != 0) {
                        sortMode = 0
                        catAdapter?.source = 0
                        onNetworkRestored()
                        Tracker.trackWithParams(mapOf("cat_group" to catId.toString(), "n" to catName),
                            "catSwitchDefault")
                    }
                }

                1 -> {
                    FastFunLogger.debug("ToggleSwitch", "Hot selected")
                    if (catId > 0 && sortMode != 1) {
                        sortMode = 1
                        catAdapter?.source = 1
                        onNetworkRestored()
                        Tracker.trackWithParams(mapOf("cat_group" to catId.toString(), "n" to catName),
                            "catSwitchHot")
                    }
                }
            }
        }
    }

    /**
     * Shows the loader, hides both error layouts and clears the footer's no-more-data state before
     * choosing what to load. If labels never arrived, tabAdapter is null, its count is read as 0,
     * and labels are requested again instead of games.
     */
    override fun onNetworkRestored() {
        binding.customLoading.visibility = View.VISIBLE
        binding.netErrorLayout.root.visibility = View.GONE
        binding.dataErrorLayout.root.visibility = View.GONE
        binding.refreshLayout.resetNoMoreData()
        if ((tabAdapter?.itemCount ?: 0) > 0) {
            viewModel.loadCatGames(true, catId, sortMode)
        } else {
            viewModel.loadCatLabels(true)
        }
    }

    private fun setupRefreshLayout() {
        binding.refreshLayout.apply {
            setEnableRefresh(true)
            setRefreshHeader(ClassicsHeader(context).apply {
                setTextSizeTitle(10.0f)
            })
            // A pull-to-refresh is handled as a full reload through onNetworkRestored.
            setOnRefreshListener {
                onNetworkRestored()
            }
            setEnableLoadMore(true)
            setRefreshFooter(ClassicsFooter(context))
            setOnLoadMoreListener {
                loadMore()
            }
        }
    }

    private fun retry() {
        onNetworkRestored()
    }

    private fun setupRetryListeners() {
        // The network error button opens Wi-Fi settings and does not reload; the data error button
        // reloads.
        binding.netErrorLayout.setNetBtn.setOnClickListener {
            openWifiSettings()
        }
        binding.dataErrorLayout.setDataBtn.setOnClickListener {
            retry()
        }
    }

    private fun setupExposureTracker() {
        exposureTracker = ExposureTracker(binding.dataList, object : ExposureTracker.ExposureListener {
            // Each position is looked up in catAdapter.items; positions past the end and rows
            // without a game send no event. Sort mode 1 is reported as "hot" and any other value
            // as "default".
            override fun onBatchExposed(exposedPositions: List<Int>): Boolean {
                exposedPositions?.forEach {
                    FastFunLogger.info("CatFragment", "hot list Exposure position: $it")
                    catAdapter?.items?.getOrNull(it)?.let { item ->
                        item.game?.let { game ->
                            Tracker.trackWithParams(
                                mapOf(
                                    "cat_group" to catId.toString(),
                                    "source" to game.source,
                                    "cat" to game.category,
                                    "id" to game.gameid,
                                    "n" to game.name,
                                    "src" to if (sortMode == 0) "default" else "hot"
                                ),
                                "catGameShow"
                            )
                        }
                    }
                }
                return true
            }

            override fun onItemExposed(position: Int) {}
        })
    }

    private fun loadMore() {
        FastFunLogger.info("CatFragment", "smartLoadMoreData...")
        // When the view model reports no further pages, the footer is closed with no more data and
        // no request is sent.
        if (viewModel.hasMoreCatGames()) {
            viewModel.loadCatGames(false, catId, sortMode)
        } else {
            FastFunLogger.info("CatFragment", "no more data")
            finishRefresh(false)
        }
    }

    private fun selectTab(dataList: List<CatLabelItem>, tabAdapter: CatLabelAdapter?) {
        // Example with label ids [3, 7, 9]: catId 7 gives position 1, catId 5 gives 0, catId -1
        // gives 0.
        val position = if (catId > 0) {
            // An unmatched catId falls back to position 0 for the highlighted tab, the title and
            // catId.
            dataList.indexOfFirst { it.catId == catId }.takeIf { it != -1 } ?: 0
        } else {
            catId = dataList.first().catId
            catName = dataList.first().title
            0
        }
        // Whichever branch ran, catId and catName now come from the chosen label, so an unmatched
        // catId is replaced by the first label's.
        catId = dataList[position].catId
        catName = dataList[position].title
        binding.catListTitle.text = catName
        tabAdapter?.select(position)
    }

    /**
     * 观察ViewModel事件
     */
    private fun observeViewModels() {
        viewModel.catLabelsEvent.observe(viewLifecycleOwner) { event ->
            FastFunLogger.debug("CatFragment", "catLabelList:Observer:list:$event")
            when (event) {
                is LoadResult.RefreshSuccess -> {
                    // The result data is cast to a label list without a check.
                    handleLabelResult(true, event.data as ArrayList<CatLabelItem>?)
                }
                is LoadResult.LoadMoreSuccess -> {
                    handleLabelResult(false, event.data as ArrayList<CatLabelItem>?)
                }
                is LoadResult.LoadMoreError -> {
                    finishLoading()
                }
                is LoadResult.RefreshError -> {
                    handleRefreshError()
                }
                else -> {}
            }
        }

        // Game results use the same four cases as labels, but go to handleCatResult.
        viewModel.catGamesEvent.observe(viewLifecycleOwner) { event ->
            FastFunLogger.debug("CatFragment", "catList:Observer:list:$event")
            when (event) {
                is LoadResult.RefreshSuccess -> {
                    handleCatResult(true, event.data as List<CatItem>?)
                }
                is LoadResult.LoadMoreSuccess -> {
                    handleCatResult(false, event.data as List<CatItem>?)
                }
                is LoadResult.LoadMoreError -> {
                    finishLoading()
                }
                is LoadResult.RefreshError -> {
                    handleRefreshError()
                }
                else -> {}
            }
        }
    }

    /**
     * 处理标签结果
     */
    private fun handleLabelResult(isRefresh: Boolean, data: ArrayList<CatLabelItem>?) {
        // The footer's state follows whether this page had data: an empty or null page marks it as
        // having no more data.
        finishRefresh(!(data == null || data.isEmpty()))
        binding.customLoading.visibility = View.GONE

        // The network check comes after the result; with no connection the network error is shown
        // even when data arrived, and the lists are not updated.
        if (!NetworkUtil.isNetworkConnected(context)) {
            showNetworkError()
        } else if (data.isNullOrEmpty()) {
            showEmptyView()
        } else {
            updateLabelList(isRefresh, data)
        }
    }

    /**
     * 处理分类结果
     */
    private fun handleCatResult(isRefresh: Boolean, data: List<CatItem>?) {
        finishRefresh(!(data == null || data.isEmpty()))
        binding.customLoading.visibility = View.GONE

        if (!NetworkUtil.isNetworkConnected(context)) {
            showNetworkError()
        } else if (data.isNullOrEmpty()) {
            // An empty load-more page leaves the current rows in place; only an empty refresh
            // shows the empty view.
            if (isRefresh) showEmptyView()
        } else {
            updateCatList(isRefresh, data)
        }
    }

    /**
     * Closes both the header and the footer. With hasMore false, the footer stays in no-more-data
     * state until onNetworkRestored calls resetNoMoreData.
     */
    private fun finishRefresh(hasMore: Boolean) {
        with(binding.refreshLayout) {
            finishRefresh()
            if (hasMore) {
                finishLoadMore()
            } else {
                finishLoadMoreWithNoMoreData()
            }
        }
    }

    private fun updateLabelList(isRefresh: Boolean, data: ArrayList<CatLabelItem>?) {
        data?.let {
            setupTabAdapter(it)
        }
        hideStatusViews()
    }

    private fun updateCatList(isRefresh: Boolean, data: List<CatItem>?) {
        catAdapter?.apply {
            // Clears the paused flag that finishLoading and handleRefreshError also clear.
            paused = false
            if (isRefresh) {
                // The tracker is reset before rows are replaced, so rows shown again after a
                // refresh are reported again.
                exposureTracker?.reset()
                setItems(data.orEmpty())
            } else {
                addItems(data.orEmpty())
            }
            // The first result attaches the adapter; after that, data changes are announced with
            // notifyDataSetChanged.
            if (binding.dataList.adapter == null) {
                binding.dataList.adapter = this
            } else {
                notifyDataSetChanged()
            }
        }
        hideStatusViews()
    }

    /**
     * 隐藏进度条
     */
    private fun hideProgress() {
        binding.subCustomLoading.visibility = View.GONE
    }

    /**
     * 结束加载
     */
    private fun finishLoading() {
        binding.customLoading.visibility = View.GONE
        // Passing false ends the footer's load as unsuccessful, without setting no-more-data.
        binding.refreshLayout.finishLoadMore(false)
        catAdapter?.paused = false
    }

    /**
     * 处理刷新错误
     */
    private fun handleRefreshError() {
        FastFunLogger.debug("CatFragment", "handleRefreshError")
        binding.customLoading.visibility = View.GONE
        // Only the header is closed here; the footer is left in its current state.
        binding.refreshLayout.finishRefresh(false)
        if (!NetworkUtil.isNetworkConnected(context)) {
            showNetworkError()
        } else {
            showEmptyView()
        }
        catAdapter?.paused = false
    }

    /**
     * 隐藏所有状态视图
     */
    private fun hideStatusViews() {
        binding.netErrorLayout.root.visibility = View.GONE
        binding.dataErrorLayout.root.visibility = View.GONE
    }

    /**
     * 显示无数据视图
     */
    private fun showEmptyView() {
        with(binding.dataErrorLayout) {
            // The empty view reuses the data error layout, with its button set up as a refresh.
            setDataBtn.setText(R.string.refresh)
            setDataBtn.visibility = View.VISIBLE
            dataErrorText.visibility = View.VISIBLE
            dataErrorText.setText(R.string.no_data)
            root.visibility = View.VISIBLE
        }
    }

    /**
     * 显示网络错误视图
     */
    private fun showNetworkError() {
        binding.netErrorLayout.root.visibility = View.VISIBLE
    }

    /**
     * 打开WiFi设置
     */
    private fun openWifiSettings() {
        val intent = Intent(Settings.ACTION_WIFI_SETTINGS)
        startActivityForResult(intent, 0)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Runs each time the fragment is shown again through hide/show, not on first creation.
            Tracker.track("categoryCreate")
        }
    }
    /**
     * 停止网络监听
     */
    override  fun stopNetworkMonitoring(context: Context) {
        super.stopNetworkMonitoring(context)

        // 取消Fragment级事件监听
        viewModel.catGamesEvent.removeObservers(viewLifecycleOwner)
        
        // 清理资源引用
        exposureTracker = null
    }

    private fun isMoreFlag(): Boolean {
        return moreFlagProvider
    }

    private fun getActivityViewModel() = sharedViewModel

    private fun setupTitleBar() {
        with(binding.actionBar) {
            title.text = getText(R.string.title_category)
            title.paint.isFakeBoldText = true

            // 初始化返回按钮
            picBtnBack.setOnClickListener {
                activity?.finish()
            }
            // The back button is shown only when the fragment was created with moreFlag true.
            picBtnBack.visibility = if (isMoreFlag()) View.VISIBLE else View.GONE

            picBtnHistory.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    NavigationHelper.startActivityNewTask(
                        requireContext(),
                        HistoryActivity::class.java
                    )
                }
            }
        }
    }
    /**
     * 检查数据是否为空，如果为空则重新加载
     */
    fun checkEmptyAndReload() {
        // This guard prevents an UninitializedPropertyAccessException when the call comes before
        // onViewContextReady has assigned viewModel.
        if (::viewModel.isInitialized) {
            // Reads the data of the last game event; with no event yet, data is null and the
            // screen reloads.
            val data = viewModel.catGamesEvent.value?.data as ArrayList<*>?
            if (data == null || data.isEmpty()) {
                // 数据为空，重新加载
                onNetworkRestored()
            }
        }
    }
}
