/*
 * Inflates its two-option layout into itself and keeps the options in position order. A tap on
 * either option repaints both through select, then passes the tapped position to the listener. The
 * initial select(0) paints the default state without calling the listener. Only one listener is
 * held, and each call to set it replaces the previous one.
 */
package com.game.fastfun.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.game.fastfun.R

/**
 * The Default/Hot switch of the category screen (layout custom_toggle_switch: optionDefault is
 * position 0, optionHot position 1). A tap selects its option and reports the position.
 */
class ToggleSwitch @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val options: List<TextView>
    private var listener: ((Int) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.custom_toggle_switch, this, true)
        // This order defines the positions reported to the listener, so reordering the list
        // changes what 0 and 1 mean.
        options = listOf(findViewById(R.id.optionDefault), findViewById(R.id.optionHot))
        options.forEachIndexed { position, option ->
            option.setOnClickListener {
                select(position)
                // The listener fires on every tap, even when the tapped option was already
                // selected.
                listener?.invoke(position)
            }
        }
        select(0)
    }

    fun setOnOptionSelectedListener(listener: (Int) -> Unit) {
        this.listener = listener
    }

    /**
     * Every option is repainted, so exactly one ends up selected; a position other than 0 or 1
     * leaves both unselected.
     */
    private fun select(position: Int) {
        options.forEachIndexed { index, option ->
            val selected = index == position
            option.isSelected = selected
            option.setBackgroundResource(if (selected) R.drawable.toggle_option_background_selected else R.drawable.toggle_option_background_unselected)
            option.setTextColor(ContextCompat.getColor(context, if (selected) R.color.toggle_text_selected else R.color.toggle_text_unselected))
        }
    }
}
