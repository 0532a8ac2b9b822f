/*
 * Lists category labels, with at most one selected at a time. The selected label and its direct
 * neighbours above and below each get their own background. select() records the new position and
 * refreshes the old and new selections together with their neighbours. A click calls select() only
 * for a label that is not already selected. It then tells the listener the position, the item and
 * whether the selection changed.
 */
package com.game.fastfun.cat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.R
import compat.ColorStateListLoader

class CatLabelAdapter(
    private val labels: MutableList<CatLabelItem> = mutableListOf(),
    private val listener: ResultListener? = null
) : RecyclerView.Adapter<CatLabelAdapter.LabelViewHolder>() {

    inner class LabelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.tv_title)

        fun bind(item: CatLabelItem, isSelected: Boolean, isAboveSelected: Boolean, isBelowSelected: Boolean) {
            titleView.text = item.title
            val context = itemView.context
            titleView.background = when {
                isSelected -> ColorStateListLoader.getDrawable(context, R.drawable.item_label_selected)
                isAboveSelected -> ColorStateListLoader.getDrawable(context, R.drawable.item_label_above_selected)
                isBelowSelected -> ColorStateListLoader.getDrawable(context, R.drawable.item_label_below_selected)
                else -> ColorStateListLoader.getDrawable(context, R.drawable.item_label_normal)
            }
            titleView.setTextColor(
                ColorStateListLoader.getColor(context, if (isSelected) R.color.color_cat_label_selected else R.color.color_cat_label_normal)
            )
        }
    }

    /**
     * -1 means nothing is selected, so no label gets the above or below style either.
     */
    private var selectedPosition = -1

    /**
     * Ignores out-of-range positions. Moving from 2 to 5 among 8 labels refreshes rows 1, 2, 3, 4,
     * 5 and 6. Because the positions go into a set, overlapping ranges such as 2 to 3 refresh rows
     * 1 to 4 only once each.
     */
    fun select(position: Int) {
        if (position < 0 || position >= itemCount) return
        val s = mutableSetOf<Int>()
        if (selectedPosition!=-1) {
            s.add(selectedPosition)
            if(selectedPosition>0){
                s.add(selectedPosition-1)
            }
            if(selectedPosition<itemCount-1){
                s.add(selectedPosition+1)
            }

        }
        s.add(position)
        if(position>0){
            s.add(position-1)
        }
        if(position<itemCount-1){
            s.add(position+1)
        }
        selectedPosition=position
        s.forEach {
            notifyItemChanged(it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cat_label, parent, false)
        return LabelViewHolder(view)
    }

    private fun bindLabel(holder: LabelViewHolder, position: Int) {
        val item = labels[position]
        // 计算自己和邻居选中状态
        val isSelected = position == selectedPosition
        // isAbove marks the row directly above the selected one, and isBelow marks the row
        // directly below it.
        val isAbove = selectedPosition != -1 && position == selectedPosition - 1
        val isBelow = selectedPosition != -1 && position == selectedPosition + 1
        holder.bind(item, isSelected, isAbove, isBelow)
        holder.itemView.setOnClickListener {
            val wasSelected = position == selectedPosition
            if (!wasSelected) {
                select(position) // 用带邻居摁清/高亮的select
            }
            // Clicking the already selected label skips select() but still reports to the
            // listener, with false as the third argument.
            listener?.onResult(position, item, !wasSelected)
        }
    }

    override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
        bindLabel(holder, position)
    }

    override fun getItemCount() = labels.size

}
