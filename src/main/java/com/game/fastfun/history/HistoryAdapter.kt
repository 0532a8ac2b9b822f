/*
 * Shows the saved game history as a scrolling list and opens a game when its row is tapped.
 * ListAdapter compares each new list against the previous one through DIFF_CALLBACK.
 * onBindViewHolder hands each row to bindItem, which loads the icon, sets the title and attaches a
 * click listener. A tap calls openGame in the companion, which sends a tracking event and then,
 * depending on LogConfig, opens either a web detail screen built from a Game copy or a detail
 * activity looked up by id.
 */
package com.game.fastfun.history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import analytics.Tracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.game.fastfun.R
import com.game.fastfun.home.RoundOutlineProvider
import com.game.fastfun.http.game.Game
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.LogConfig
import com.game.fastfun.utils.NavigationHelper
import com.bumptech.glide.load.MultiTransformation

class HistoryAdapter : ListAdapter<HistoryEntity, HistoryAdapter.ViewHolder>(DIFF_CALLBACK) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = itemView.findViewById(R.id.hot_img)
        val title: TextView = itemView.findViewById(R.id.hot_title)
        val playButton: TextView = itemView.findViewById(R.id.play)
    }

    companion object {
        /**
         * Rows are matched by gameid, and their contents are compared with data class equality
         * over every field, timestamp included. An entry whose timestamp changes under the same
         * gameid is therefore rebound in place rather than removed and re-inserted.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<HistoryEntity>() {
            override fun areItemsTheSame(oldItem: HistoryEntity, newItem: HistoryEntity): Boolean {
                return oldItem.gameid == newItem.gameid
            }

            override fun areContentsTheSame(oldItem: HistoryEntity, newItem: HistoryEntity): Boolean {
                return oldItem == newItem
            }
        }

        fun openGame(item: HistoryEntity, view: View) {
            // The same map is sent with the tracking event and passed to whichever screen opens,
            // so both see the same source tag.
            val params = mapOf(
                "source" to item.source,
                "cat" to item.category,
                "id" to item.gameid,
                "n" to item.name,
                "from" to "history_page"
            )
            Tracker.trackWithParams(params, "historyGameClick")
            if (LogConfig.isEnabled()) {
                // Every HistoryEntity field except keywords and timestamp is copied into the Game.
                val game = Game().apply {
                    gameid = item.gameid
                    name = item.name
                    type = item.type
                    category = item.category
                    short_description = item.short_description
                    description = item.description
                    icon_url = item.icon_url
                    front_url = item.front_url
                    url = item.url
                    players = item.players
                    score = item.score
                    banner_url = item.banner_url
                    position = item.position
                    adType = item.adType
                    source = item.source
                }
                NavigationHelper.openWebDetail(AppContextHolder.appContext, game, "history_page", params)
            } else {
                // Only the id is passed, so the detail activity receives none of the stored
                // entry's other fields.
                NavigationHelper.openDetailActivity(AppContextHolder.appContext, item.gameid, "history_page", params)
            }
        }
    }

    fun bindItem(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        // Clipping only takes effect once the outline provider is set below; together they round
        // the row's corners.
        holder.itemView.clipToOutline = true
        // The icon is first center-cropped and then given 24-pixel rounded corners. The gray
        // placeholder is shown until the load finishes.
        Glide.with(AppContextHolder.appContext)
            .load(item.icon_url)
            .placeholder(R.drawable.img_bg_gray)
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(24)))
            .into(holder.image)
        holder.itemView.outlineProvider = RoundOutlineProvider(10f)
        holder.title.text = item.name
        // The listener captures this position's item and is replaced on each bind, so a recycled
        // row opens its current game.
        holder.itemView.setOnClickListener { view ->
            openGame(item, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }
}
