/*
 * Gives every list item a bottom gap of spacing, which defaults to 24 dp, and gives the last item
 * 48 dp instead.
 */
package com.game.fastfun.home

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 自定义间距，只在最后一条样式间距 48dp，其他为 24dp
 */
open class SpacingItemDecoration(
    private val spacing: Float = DensityUtil.dpToPx(24)
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val itemCount = state.itemCount

        outRect.bottom = spacing.toInt()


        // 如果是最后一条，设置 48dp
        if (itemCount > 0 && position == itemCount - 1) {
            outRect.bottom = DensityUtil.dpToPx(48).toInt()
        }
    }
}
