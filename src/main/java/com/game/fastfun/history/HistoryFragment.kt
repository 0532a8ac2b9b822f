/*
 * Shows the stored play history as a list with a trailing no-more-content footer, and reports
 * analytics. initViews builds the title bar and joins HistoryAdapter and a one-row footer adapter
 * in a ConcatAdapter. It then observes the view model's history LiveData, asks it to load, and
 * starts exposure tracking. Each new list goes to the adapter and decides whether the footer
 * shows. Exposed rows are looked up in the adapter's current list and tracked, and a create event
 * is tracked on the first visible resume.
 */
package com.game.fastfun.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Tracker
import app.binding.HistoryFragmentBinding
import com.game.fastfun.R
import com.game.fastfun.base.BaseFragment
import com.game.fastfun.utils.ExposureTracker
import com.game.fastfun.utils.FastFunLogger

class HistoryFragment :
    BaseFragment<HistoryFragmentBinding>() {

    val viewModel: HistoryViewModel by viewModels()
    private lateinit var adapter: HistoryAdapter
    private lateinit var footerAdapter: FooterAdapter
    /**
     * Stays true until the first resume while not hidden, so "historyCreate" is tracked at most
     * once per fragment instance.
     */
    private var pendingCreateReport = true

    /**
     * Holds zero or one row and comes after the history rows; it shows a footer only when told
     * that the history list is not empty.
     */
    private inner class FooterAdapter : RecyclerView.Adapter<FooterAdapter.FooterViewHolder>() {
        private var showFooter = false
        fun setShowFooter(show: Boolean) {
            if (showFooter != show) {
                showFooter = show
                notifyDataSetChanged()
                // Posts a layout request to run after the current message, so the RecyclerView
                // measures again once the footer row appears or goes.
                binding.recyclerView.post { binding.recyclerView.requestLayout() }
            }
        }

        override fun getItemCount() = if (showFooter) 1 else 0
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_footer_no_more_content, parent, false)
            return FooterViewHolder(view)
        }

        override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {}

        inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)
    }

    override fun initViews(view: View) {
        setupTitleBar()
        setupRecyclerView()
        observeViewModel()
        viewModel.loadHistory()
        // Must run after setupRecyclerView, since the exposure callback reads the lateinit
        // adapter.
        setupExposureTracking()
    }

    private fun setupExposureTracking() {
        binding.recyclerView.let {
            val exposureTracker = ExposureTracker(it, object : ExposureTracker.ExposureListener {
                override fun onItemExposed(position: Int) {
                }

                override fun onBatchExposed(exposedPositions: List<Int>): Boolean {
                    if (exposedPositions.isNullOrEmpty()) return true

                    for (position in exposedPositions) {
                        FastFunLogger.debug(
                            "HistoryFragment",
                            "hot list Exposure position: $position",
                        )
                        val currentList = adapter.currentList
                        // Positions are counted across the ConcatAdapter, so the footer falls
                        // outside this list: with three history rows, the footer at position 3
                        // fails the 0..2 check and is not tracked.
                        if (currentList != null && position in currentList.indices) {
                            val item = currentList[position]
                            val eventData = mapOf(
                                "source" to item?.source,
                                "cat" to item?.category,
                                "id" to item?.gameid,
                                "n" to item?.name,
                            )
                            Tracker.trackWithParams(eventData, "historyGameSHow")
                        }
                    }
                    return true
                }
            })
        }
    }

    private fun setupTitleBar() {
        binding.actionBar.let {
            it.title.setText(R.string.title_history)
            it.picBtnBack.setOnClickListener {
                onCancelClick(it)
            }
        }
    }

    private fun onCancelClick(view: View) {
        // With no host activity, as when the fragment is detached, the click does nothing.
        activity?.finish()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
        adapter = HistoryAdapter()
        footerAdapter = FooterAdapter()
        binding.recyclerView.adapter = ConcatAdapter(adapter, footerAdapter)
        // When the list's bottom edge moves, footer visibility is worked out again from the
        // adapter's current list, by the same rule the observer uses.
        binding.recyclerView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            if (bottom != oldBottom) footerAdapter.setShowFooter(adapter.currentList.isNotEmpty())
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        HistoryFragmentBinding.inflate(
            inflater,
            container,
            false,
        )

    fun observeViewModel() {
        viewModel.history.observe(viewLifecycleOwner) { historyList ->
            adapter.submitList(historyList)
            // 携带最新的列表状态
            footerAdapter.setShowFooter(historyList.isNotEmpty())
        }
    }

    override fun onResume() {
        super.onResume()
        if (pendingCreateReport && !isHidden) {
            Tracker.track("historyCreate")
            pendingCreateReport = false
        }
    }

    override fun onViewReleased() {
    }

    companion object {
        /**
         * Builds the fragment with the category kept in its arguments under "category_id"; the
         * arguments survive the fragment being recreated.
         */
        fun newInstance(category: String?) = HistoryFragment().apply {
            arguments = Bundle().apply {
                putString("category_id", category)
            }
        }
    }
}
