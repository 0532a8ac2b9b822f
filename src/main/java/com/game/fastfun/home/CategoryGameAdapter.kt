/*
 * Shows the games of one home category in a nested list, with layoutType fixed per adapter
 * choosing both the inflated layout and the view holder. HomeAdapter creates or reuses the adapter
 * per section and passes new lists through updateGames. Each bind loads the icon, fills the texts,
 * stores the game id in the root view's tag and, for layoutType 1, colors the play button and
 * background by position. A click maps the holder's current position back into games, sends a
 * tracking event and opens a detail page.
 */
package com.game.fastfun.home

import analytics.Tracker
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.game.fastfun.R
import com.game.fastfun.http.game.Game
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.LogConfig
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NumberFormatter
import com.noober.background.drawable.DrawableCreator
import com.bumptech.glide.load.MultiTransformation
import limits.ItemCountLimiter

/**
 * context is only used for play-button colors; when it is null, those buttons keep their current
 * background.
 */
class CategoryGameAdapter(
    private val context: Context?,
    private var games: List<Game>,
    val categoryName: String?,
    val layoutType: Int
) : RecyclerView.Adapter<CategoryGameAdapter.GameViewHolder>() {

    companion object {
        /**
         * Does nothing; it is set on the player-count view so that view becomes clickable and
         * consumes taps instead of passing them on to the row's click.
         */
        private fun ignoreClick(view: View) {
        }

        private fun onItemClick(
            viewHolder: GameViewHolder,
            categoryGameAdapter: CategoryGameAdapter,
            view: View
        ) {
            // Rows without a name have a null tag, so clicks on them stop here.
            if (view.tag !is String) {
                return
            }
            // Reading the position at click time follows moved rows; NO_POSITION, or an index
            // beyond a list shrunk by updateGames, drops the click.
            val position = viewHolder.bindingAdapterPosition
            if (position == RecyclerView.NO_POSITION || position >= categoryGameAdapter.games.size) {
                return
            }
            val game = categoryGameAdapter.games[position]
            val params = mapOf(
                "cat_group" to categoryGameAdapter.categoryName,
                "source" to game.source,
                "cat" to game.category,
                "id" to game.gameid,
                "n" to game.name,
                "from" to "home_list"
            )
            Tracker.trackWithParams(params, "homeCatGameClick")
            // The web detail gets the whole Game, while the native activity only gets the id from
            // the tag; both get the same params map as the tracking event.
            if (LogConfig.isEnabled()) {
                NavigationHelper.openWebDetail(AppContextHolder.appContext, game, "home_list", params)
            } else {
                NavigationHelper.openDetailActivity(
                    AppContextHolder.appContext,
                    view.tag as String,
                    "home_list",
                    params
                )
            }
        }
    }

    /**
     * Lets bindGameItem work on both layouts; nullable members are views a layout may lack. In
     * both subclasses every member except rootView repeats findViewById on each access.
     */
    abstract class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract val backgroundView: ViewGroup?
        abstract val descriptionView: TextView?
        abstract val iconView: ImageView
        abstract val playButton: View?
        abstract val playerView: TextView
        abstract val rootView: View
        abstract val titleView: TextView
    }

    class HotViewHolder(view: View) : GameViewHolder(view) {
        override val iconView: ImageView
            get() = itemView.findViewById<ImageView>(R.id.hot_img)

        override val playerView: TextView
            get() = itemView.findViewById<TextView>(R.id.hot_player)

        override val playButton: View?
            get() = itemView.findViewById<View>(R.id.play)

        override val backgroundView: RelativeLayout?
            get() = itemView.findViewById<RelativeLayout>(R.id.game_bg_round)

        override val rootView: View = view

        override val titleView: TextView
            get() = itemView.findViewById<TextView>(R.id.hot_title)

        override val descriptionView: TextView?
            get() = itemView.findViewById<TextView>(R.id.hot_content)
    }

    /**
     * Serves every layoutType except 0, so game_img, game_player and game_title must exist in both
     * category layouts.
     */
    class GameItemViewHolder(view: View) : GameViewHolder(view) {
        override val iconView: ImageView
            get() = itemView.findViewById<ImageView>(R.id.game_img)

        override val playerView: TextView
            get() = itemView.findViewById<TextView>(R.id.game_player)

        override val playButton: View?
            get() = itemView.findViewById<View>(R.id.btn_game_play)

        override val backgroundView: ViewGroup?
            get() = itemView.findViewById<ViewGroup>(R.id.game_bg_round)

        override val rootView: View = view

        override val titleView: TextView
            get() = itemView.findViewById<TextView>(R.id.game_title)

        override val descriptionView: TextView?
            get() = itemView.findViewById<TextView>(R.id.hot_content)
    }

    /**
     * viewType is not consulted; layoutType alone picks the layout. For example, layoutType 2
     * inflates category_img_item into a GameItemViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            when (layoutType) {
                0 -> R.layout.detail_more_item
                1 -> R.layout.category_img_item_background
                else -> R.layout.category_img_item
            }, parent, false
        )
        return if (layoutType == 0)
            HotViewHolder(view)
        else
            GameItemViewHolder(view)

    }

    /**
     * An empty URL starts no Glide request. Otherwise the image shows a gray placeholder, then is
     * center-cropped and given 24-pixel rounded corners.
     */
    fun loadIcon(position: Int, target: ImageView) {
        val iconUrl = games[position].icon_url
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide
                .with(AppContextHolder.appContext).load(iconUrl)
                .placeholder(R.drawable.img_bg_gray)
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(24)))
                .into(target)
        }
    }

    /**
     * bindGameItem indexes games by position, so the count from ItemCountLimiter must never exceed
     * games.size.
     */
    override fun getItemCount(): Int {
        return ItemCountLimiter.limit(
            games.size,
            3
        )
    }

    /**
     * One view type per position means RecyclerView only recycles a holder into the same position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Replaces the list and rebinds every visible row.
     */
    fun updateGames(games: List<Game>) {
        this.games = games
        notifyDataSetChanged()
    }

    fun setNoOpClickListener(view: View) {
        view.setOnClickListener { ignoreClick(it) }
    }

    /**
     * A blank name marks the row as empty: title and player count are hidden and the tag and click
     * are cleared, while the icon still loads.
     */
    fun bindGameItem(holder: GameViewHolder, position: Int) {
        loadIcon(position, holder.iconView)
        setNoOpClickListener(holder.playerView)
        if (!TextUtils.isEmpty(games[position].name)) {
            holder.titleView.text = games[position].name
            holder.titleView.visibility = View.VISIBLE
            // Both views are made visible again because the empty-name branch may have hidden them
            // on this holder.
            holder.playerView.visibility = View.VISIBLE
            holder.playerView.text =
                NumberFormatter.formatNumber(games[position].players, 1)
            holder.descriptionView?.text = games[position].description
            holder.rootView.tag = games[position].gameid
            holder.rootView.setOnClickListener { onItemClick(holder, this, it) }
            if (layoutType == 1) {
                // Positions 0 to 2 have their own button color; later positions reuse the color of
                // position 0, so position 3 gets color_FF5C00.
                val colorRes = when (position) {
                    0 -> R.color.color_FF5C00
                    1 -> R.color.color_0095FF
                    2 -> R.color.color_6A13FF
                    else -> R.color.color_FF5C00
                }
                context?.let {
                    val colorValue = it.getColor(colorRes)
                    val drawable = DrawableCreator.Builder()
                        .setCornersRadius(DensityUtil.dpToPx(20))
                        .setSolidColor(colorValue)
                        .build()
                    holder.playButton?.background = drawable
                }

                // The 8 dp gradient background follows a different rule: every position from 2 on
                // takes the third pair, so position 3 combines the first button color with the
                // third background.
                when (position) {
                    0 -> {
                        val drawable = DrawableCreator.Builder()
                            .setCornersRadius(DensityUtil.dpToPx(8))
                            .setGradientColor(
                                Color.parseColor("#FFCFB3"),
                                Color.parseColor("#FF5C00")
                            )
                            .build()
                        holder.backgroundView?.background = drawable
                    }

                    1 -> {
                        val drawable = DrawableCreator.Builder()
                            .setCornersRadius(DensityUtil.dpToPx(8))
                            .setGradientColor(
                                Color.parseColor("#C5E9FF"),
                                Color.parseColor("#40B5FF")
                            )
                            .build()
                        holder.backgroundView?.background = drawable
                    }

                    else -> {
                        val drawable = DrawableCreator.Builder()
                            .setCornersRadius(DensityUtil.dpToPx(8))
                            .setGradientColor(
                                Color.parseColor("#DBC6FF"),
                                Color.parseColor("#8D4BFF")
                            )
                            .build()
                        holder.backgroundView?.background = drawable
                    }
                }
            }
        } else {
            holder.titleView.visibility = View.GONE
            holder.playerView.visibility = View.GONE
            holder.rootView.tag = null
            holder.rootView.setOnClickListener(null)
        }
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        bindGameItem(holder, position)
    }
}
