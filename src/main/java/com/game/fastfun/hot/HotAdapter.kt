/*
 * Feeds a RecyclerView with ranked game rows and native ad rows mixed in. Each CatItem's dataType
 * picks the row layout: 1 to 3 give the top chart rows, 200 gives an ad row and any other value
 * gives a plain list row. replaceItems restarts the ranking, and appendItems numbers each non-ad
 * row in order, so a first page goes through replaceItems and later pages through appendItems. Ad
 * rows look up a per-position cache through a back-reference to this adapter and create and cache
 * a new ad on a miss. The cache is closed and emptied on replace and on detach, and entry by entry
 * when a row is recycled.
 */
package com.game.fastfun.hot

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import analytics.Tracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.game.fastfun.R
import com.game.fastfun.cat.CatItem
import com.game.fastfun.http.game.Game
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.LogConfig
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NumberFormatter
import com.game.fastfun.vm.CatViewModel
import com.obmevel.android.api.NativeExpressAd
import com.obmevel.android.p1.AdxApiImpl
import java.util.Collections

class HotAdapter(
    val items: MutableList<CatItem>,
    private val viewModel: CatViewModel,
    var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "HotAdapter"
    private var scrollState = -1
    private val AD_INTERVAL = 6
    /**
     * Keyed by adapter position, so a key refers to whatever row sits there at the time;
     * replaceItems empties it before the list contents change.
     */
    private val adCache = mutableMapOf<Int, NativeExpressAd>()
    private val adPositions: MutableSet<Int> = mutableSetOf()
    /**
     * Rank that the next appended non-ad row receives; it starts at 1 and replaceItems sets it
     * back to 1.
     */
    private var nextRank = 1
    var active: Boolean = false

        /**
         * dataType is passed through unchanged as the view type, so onCreateViewHolder must handle
         * every dataType in use; any value it does not list gets the default list layout.
         */
        override fun getItemViewType(position: Int): Int {
            return items[position].dataType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    // Top1 Layout
                    GameViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.hot_img_top_charts_item1, parent, false)
                    )
                }
                2 -> {
                    // Top2 Layout
                    GameViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.hot_img_top_charts_item2, parent, false)
                    )
                }
                3 -> {
                    // Top3 Layout
                    GameViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.hot_img_top_charts_item3, parent, false)
                    )
                }
                200 -> {
                    // Ad Layout
                    AdViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.hot_ad_item, parent, false)
                    )
                }
                else -> {
                    // Default Game Item Layout
                    GameViewHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.hot_item_list, parent, false)
                    )
                }
            }
        }
        override fun getItemCount(): Int = items.size
        fun replaceItems(newList: List<CatItem>) {
            releaseAds()
            items.clear()
            nextRank = 1
            val mutableList = newList.toMutableList()
            // With [A, B, C] the swap gives [B, A, C], so B gets rank 1 and A gets rank 2 when
            // both are game rows; a list of zero or one item is appended as it is.
            if (mutableList.size >= 2) {
                Collections.swap(mutableList, 0, 1)
            }
            appendItems(mutableList)
        }

        private val scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState

            }
        }

        /**
         * The same listener is removed in onDetachedFromRecyclerView.
         */
        override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
            recyclerView.addOnScrollListener(scrollListener)
        }

    /**
     * Ranks skip ad rows. With nextRank 1 and [game, game, ad, game], the games get 1, 2 and
     * 3, and nextRank becomes 4.
     */
    fun appendItems(newItems: List<CatItem>) {
        var rank = nextRank
        newItems.forEach { item ->
            if (item.dataType != 200) {
                item.rank = rank
                rank++
            }
            items.add(item)
        }
        nextRank = rank
        // notifyDataSetChanged rebinds every row, ad rows included, so each visible ad row runs
        // bindAd again and is served from the cache when an entry exists for its position.
        notifyDataSetChanged()
    }
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            FastFunLogger.info(tag, "onBindViewHolder position:$position")
            val item = items[position]
            when (holder) {
                is GameViewHolder -> {
                    val game = item.game
                    if (game != null) {
                        loadIcon(game, holder.icon)
                        holder.title.text = game.name
                        holder.content.text = game.category
                        holder.players.text = NumberFormatter.formatNumber(game.players, 1)
                        // INVISIBLE rather than GONE keeps the title's space in the layout when
                        // the name is empty.
                        holder.title.visibility = if (TextUtils.isEmpty(game.name)) View.INVISIBLE else View.VISIBLE
                        holder.itemView.setOnClickListener { onItemClick(game, it) }
                    }
                    val rank = item.rank
                    if (rank != null) {
                        // Ranks above 50 show an empty string, so rank 50 shows "50" and rank 51
                        // shows nothing; in layouts without hot_num, numberText is null and no
                        // text is set.
                        holder.numberText?.text = rank.takeIf { it <= 50 }?.toString() ?: ""
                    }
                }

                is AdViewHolder -> {
                    // Bind ad only if this position should show ad
                    if (item.dataType == 200) {
                        // The back-reference lets bindAd and loadAd read and fill this adapter's
                        // adCache.
                        holder.adapter = this
                        holder.bindAd(position)
                    }
                }
            }
        }

        fun cacheAd(position: Int, ad: NativeExpressAd) {
            adCache[position] = ad
        }

        fun getAd(position: Int): NativeExpressAd? {
            return adCache[position]
        }

        /**
         * Each close has its own try, so one ad that fails to close does not stop the others from
         * closing; the finally block empties both collections even if iteration itself throws.
         */
        fun releaseAds() {
            try {
                // 释放缓存中的广告
                adCache.values.forEach { ad ->
                    try {
                        ad.close()
                    } catch (e: Exception) {
                        FastFunLogger.errorWithThrowable(tag, "Error closing ad", e)
                    }
                }
            } catch (e: Exception) {
                FastFunLogger.errorWithThrowable(tag, "Error clearing ad cache", e)
            } finally {
                // 清空缓存
                adCache.clear()
                adPositions.clear()
            }

        }

        override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
            super.onDetachedFromRecyclerView(recyclerView)
            FastFunLogger.debug(tag, "onDetachedFromRecyclerView")
            recyclerView.removeOnScrollListener(scrollListener)
            // Detaching closes every cached ad, so after a reattach the cache starts empty and ad
            // rows load new ads.
            releaseAds()
        }

        override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
            if (holder is AdViewHolder) {
                // Closes the holder's ad when the row leaves the screen. The adapter's cache entry
                // for that ad is dropped too.
                holder.ad?.let { adCache.values.remove(it) }
                holder.releaseAd()
            }
        }

        /**
         * The lookups run once per holder. The top chart layouts and the list layout must contain
         * hot_img, hot_title, hot_content, hot_player and play, because these properties are
         * non-null; hot_num may be absent.
         */
        class GameViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = itemView.findViewById(R.id.hot_img)
            val title: TextView = itemView.findViewById(R.id.hot_title)
            val content: TextView = itemView.findViewById(R.id.hot_content)
            val players: TextView = itemView.findViewById(R.id.hot_player)
            val playButton: View = itemView.findViewById(R.id.play)
            val numberText: TextView? = itemView.findViewById(R.id.hot_num)
        }

        /**
         * Holds at most one ad. A cache hit in bindAd or a successful loadAd sets it, and
         * releaseAd clears it.
         */
        class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val adContainer: FrameLayout = itemView.findViewById(R.id.ad_container)
            var adapter: HotAdapter? = null
            var ad: NativeExpressAd? = null

            fun bindAd(position: Int) {
                // Try to get cached ad
                val cachedAd = adapter?.getAd(position)
                // On a hit, the cached ad is moved into this container and shown later. If
                // attaching throws, that ad is closed, and a fresh one is loaded and cached for
                // the same position.
                if (cachedAd != null) {
                    // Reuse cached ad
                    ad = cachedAd
                    adContainer.removeAllViews()
                    try {
                        cachedAd.setContainerView(adContainer)
                        // show runs on the main thread through the container's handler about 100
                        // ms after this bind, not during it.
                        adContainer.postDelayed({
                            cachedAd.show()
                            adContainer.invalidate()
                        }, 100)
                        FastFunLogger.info(
                            "AdViewHolder",
                            "Refreshed ad for position $position, hash: ${ad?.hashCode() ?: 0}, adContainer hash: ${adContainer.hashCode()}"
                        )
                    } catch (e: Exception) {
                        FastFunLogger.errorWithThrowable("AdViewHolder", "Error showing cached ad", e)
                        runCatching { cachedAd.close() }
                        loadAd(adapter, position)
                    }
                } else {
                    // Create and cache new ad
                    loadAd(adapter, position)
                }
            }

            /**
             * Clears the container, then gets an ad from the SDK, sets its slot id and container
             * and requests one ad. The ad goes into the adapter's cache only if all of these steps
             * return without throwing; on an exception the method logs and returns.
             */
            fun loadAd(adapter: HotAdapter?, position: Int) {
                adContainer.removeAllViews()
                val nativeExpressAd: NativeExpressAd
                try {
                    nativeExpressAd =
                        AdxApiImpl.getInstance().getNativeExpressAd(itemView.context)
                    nativeExpressAd.setSlotId("GC_NATIVE_LIST")
                    nativeExpressAd.setContainerView(adContainer)
                    nativeExpressAd.load(1) //请求数量
                    this.ad = nativeExpressAd
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable("AdViewHolder", "Error creating new ad2", e)
                    return
                }

                // Cache the ad

                adapter?.cacheAd(position, nativeExpressAd)
                FastFunLogger.info(
                    "AdViewHolder",
                    "Created new ad for position $position, hash: ${ad?.hashCode() ?: 0}, adContainer hash: ${adContainer.hashCode()}"
                )
            }

            /**
             * finally runs even when close throws, so the holder ends with ad set to null and an
             * empty container before it is reused.
             */
            fun releaseAd() {
                try {
                    FastFunLogger.info(
                        "AdViewHolder",
                        "releaseAd hash: ${ad?.hashCode() ?: 0}"
                    )
                    ad?.close()
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable("AdViewHolder", "Error releasing ad", e)
                } finally {
                    ad = null
                    adContainer.removeAllViews()
                }
            }
        }

    /**
     * Glide is started with the application context rather than the view's. The image is
     * center-cropped and then rounded with a 24-pixel corner radius, and clipToOutline clips the
     * view to its outline.
     */
    private fun loadIcon(game: Game?, view: ImageView) {
        if (game != null) {
            view.clipToOutline = true
            Glide.with(AppContextHolder.appContext)
                .load(game.icon_url)
                .placeholder(R.drawable.img_bg_gray) // 占位图
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(24)))
                .into(view)
        }
    }

    companion object {
        /**
         * Because it sits in the companion, it reads no adapter state. It logs a hotItemClick
         * event, then opens the web detail when LogConfig.isEnabled() is true and the native
         * detail screen otherwise. Both paths use the application context, the same params and the
         * hot_page source.
         */
        private fun onItemClick(game: Game, view: View) {
            // 默认行为：跳转到详情页
            val trackParams = mapOf(
                "source" to game.source,
                "cat" to game.category,
                "id" to game.gameid,
                "n" to game.name,
                "from" to "hot_page",
            )
            Tracker.trackWithParams(trackParams, "hotItemClick")

            if (LogConfig.isEnabled()) {
                NavigationHelper.openWebDetail(
                    AppContextHolder.appContext,
                    game,
                    "hot_page",
                    trackParams
                )
            } else {
                NavigationHelper.openDetailActivity(
                    AppContextHolder.appContext,
                    game.gameid,
                    "hot_page",
                    trackParams
                )
            }
        }
    }
}
