/*
 * Tracks which RecyclerView items have been shown by hooking layout and scroll callbacks in init,
 * reporting each adapter position once. Visible children are checked on layout and on scroll. Each
 * new position fires onItemExposed at once and is also queued, and the queue is sent through
 * onBatchExposed only while scrolling is idle. Positions stay recorded until reset, which clears
 * both collections and checks again.
 */
package com.game.fastfun.utils

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * RecyclerView 曝光检测工具类 通过监听滚动停止事件，检测可见项是否已曝光， 如果未曝光则触发上报逻辑，并记录 pos 防止重复曝光
 *
 * @property recyclerView 需要监听的 RecyclerView
 * @property listener 曝光事件监听器
 */
class ExposureTracker(
    val recyclerView: RecyclerView,
    private val listener: ExposureListener?,
) {
    /** 滚动状态 */
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE

    /** 上报过的项的 Position，用于过滤重复上报 */
    private val reportedPositions = LinkedHashSet<Int>()

    /** 待上报的位置列表，会在滚动停止后批量上报 */
    private val pendingPositions = mutableListOf<Int>()

    /**
     * Reused buffer, filled by getLocalVisibleRect on every visibility check.
     */
    private val visibleRect = Rect()

    /** 是否启用曝光检测 */
    var enabled = true
        private set

    /**
     * 曝光事件监听器接口
     */
    interface ExposureListener {
        /** 单条曝光上报 */
        fun onItemExposed(position: Int)

        /** 批量曝光上报，返回 true 表示处理成功 */
        fun onBatchExposed(positions: List<Int>): Boolean
    }

    private val scrollListener =
        object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The state is stored before flushing, so reaching IDLE sends the queue.
                scrollState = newState
                // 滚动状态变化时尝试上报
                flushPending()
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!enabled) return
                // During a fling, callbacks moving more than 50 px on either axis are skipped.
                // Slower settling and dragging are still checked.
                if (scrollState == RecyclerView.SCROLL_STATE_SETTLING && (abs(dy) > 50 || abs(dx) > 50)) {
                    return
                }
                checkVisibleItems()
            }
        }

    /** 布局完成监听器，触发曝光检测 */
    private val layoutListener =
        object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (recyclerView.childCount != 0 && enabled) {
                    checkVisibleItems()
                    flushPending()
                }
            }
        }

    init {
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)

        // 监听滚动事件，用于检测曝光状态
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * 检测可见的项并触发上报
     */
    fun checkVisibleItems() {
        if (!enabled) return
        val childCount = recyclerView.childCount

        for (i in 0 until childCount) {
            val child = recyclerView.getChildAt(i) ?: continue
            if (isViewVisible(child)) {
                reportView(child)
            }
        }
    }

    /**
     * 重置曝光检测，清空已上报的位置并重新检测
     */
    fun reset() {
        reportedPositions.clear()
        pendingPositions.clear()
        enabled = true
        checkVisibleItems()
        // 触发上报
        flushPending()
    }

    fun isViewVisible(view: View): Boolean {
        val isShown = view.getLocalVisibleRect(visibleRect)
        // More than half the height must be visible: a 200 px child needs a visible height above
        // 100.
        val isShowHalf = visibleRect.height() > (view.height / 2)
        val isTopInRecyclerView = visibleRect.top < recyclerView.bottom
        return isShown && isShowHalf && isTopInRecyclerView
    }

    fun reportView(view: View): Boolean {
        val position = recyclerView.getChildAdapterPosition(view)
        // Positions with no adapter binding, or ones already reported, are ignored, so each
        // position reports once until reset().
        if (position != RecyclerView.NO_POSITION && !reportedPositions.contains(position)) {
            reportedPositions.add(position)
            pendingPositions.add(position)
            listener?.onItemExposed(position)
            return true
        }
        return false
    }

    /**
     * 尝试上报待曝光的项
     * 仅在滚动停止且有待上报项时触发
     */
    fun flushPending() {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE && pendingPositions.isNotEmpty()) {
            // The live pending list is passed and cleared afterwards, so a listener that keeps it
            // must copy it. A false or null result keeps the items for the next flush.
            val result = listener?.onBatchExposed(pendingPositions)
            if (result == true) {
                pendingPositions.clear()
            }
        }
    }
}
