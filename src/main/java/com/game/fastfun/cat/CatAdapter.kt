/*
 * Shows category rows in a RecyclerView, using each item's dataType as its view type. Type 200
 * gets an ad row and every other value gets a game tile. A game tile loads its icon through Glide
 * and shows the name and formatted player count. Clicking a tile sends a tracking event and opens
 * a detail screen. Ad rows reuse or load a NativeExpressAd that the adapter caches by position.
 * Cached ads are closed when holders are recycled, when setItems replaces the list, and when the
 * adapter detaches.
 */
package com.game.fastfun.cat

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
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.game.fastfun.R
import com.game.fastfun.home.RoundOutlineProvider
import com.game.fastfun.http.game.Game
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.LogConfig
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NumberFormatter
import com.game.fastfun.vm.CatViewModel
import com.obmevel.android.api.NativeExpressAd
import com.obmevel.android.p1.AdxApiImpl
import com.bumptech.glide.load.MultiTransformation

/**
 * group is sent as cat_group in click tracking. displayType seeds the mutable source, where 0
 * reports src "default" and any other value reports "hot".
 */
class CatAdapter(
    private val group: Int,
    val items: MutableList<CatItem>,
    private val viewModel: CatViewModel,
    private var context: Context,
    val displayType: Int = 0
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val tag = "CatAdapter"
    /**
     * Holds the latest state from the scroll listener added in onAttachedToRecyclerView. It starts
     * at NO_POSITION (-1) until the first scroll event.
     */
    private var scrollState = RecyclerView.NO_POSITION
    private val spanCount = 6
    var source = displayType;
    var paused = false;
    private var scrollListener: RecyclerView.OnScrollListener? = null

    
    /**
     * Ads keyed by adapter position. An entry stays until a holder's releaseAd removes it by
     * value, or until releaseAds closes and clears them all.
     */
    private val adCache = mutableMapOf<Int, NativeExpressAd>()
    private val adKeys = mutableSetOf<Int>()

    /**
     * Appends without notifying, so the caller must issue the matching notify call before the new
     * rows appear.
     */
    fun addItems(newItems: List<CatItem>){
        items.addAll(newItems)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Because dataType is the view type, onCreateViewHolder inflates the ad layout for 200 and the
     * game layout for every other value.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].dataType
    }
    
    private fun putAd(position: Int, ad: NativeExpressAd) {
        adCache[position] = ad
    }
    
    private fun getAd(position: Int): NativeExpressAd? {
        return adCache[position]
    }

    /**
     * adapter must be set before bindAd. Without it the cache lookup is skipped, and each bind
     * loads a fresh ad that is never cached.
     */
    class AdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val adContainer: FrameLayout = view.findViewById(R.id.ad_container)
        var adapter: CatAdapter? = null
        private var ad: NativeExpressAd? = null
        
        fun bindAd(position: Int) {
            val currentAdapter = adapter
            val cachedAd = currentAdapter?.getAd(position)
            
            if (cachedAd != null) {
                // Reuse the ad cached for this position
                ad = cachedAd
                adContainer.removeAllViews()
                
                try {
                    cachedAd.setContainerView(adContainer)
                    // Only setContainerView failures reach the catch below, because show() runs
                    // later from the posted runnable, 100 ms after binding.
                    adContainer.postDelayed({ showAd(cachedAd, this) }, 100)
                    FastFunLogger.info("AdViewHolder", "Refreshed ad for position $position, hash: ${ad?.hashCode() ?: 0}, adContainer hash: ${adContainer.hashCode()}")
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable("AdViewHolder", "Error showing cached ad", e)
                    // The failed cached ad is closed, and any error from close is ignored. loadAd
                    // then overwrites the cache entry at this position with a new ad.
                    runCatching { cachedAd.close() }
                    loadAd(currentAdapter, position)
                }
            } else {
                // No cached ad, load new one immediately
                loadAd(currentAdapter, position)
            }
        }

        private fun showAd(nativeExpressAd: NativeExpressAd, viewHolder: AdViewHolder) {
            nativeExpressAd.show()
            viewHolder.adContainer.invalidate()
        }
        
        /**
         * Creates an ad for the GC_NATIVE_LIST slot, attaches it to the container and calls
         * load(1). If any step throws, nothing is cached and the holder keeps its previous ad
         * reference.
         */
        private fun loadAd(currentAdapter: CatAdapter?, position: Int) {
            adContainer.removeAllViews()
            val nativeExpressAd: NativeExpressAd
            try {
                nativeExpressAd = AdxApiImpl.getInstance().getNativeExpressAd(itemView.context)
                nativeExpressAd.setSlotId("GC_NATIVE_LIST")
                nativeExpressAd.setContainerView(adContainer)

                nativeExpressAd.load(1)
                ad = nativeExpressAd
            } catch (e: Exception) {
                FastFunLogger.info("AdViewHolder", "getNativeExpressAd err: $e")
                return
            }
            
            currentAdapter?.putAd(position, nativeExpressAd)
            FastFunLogger.info("AdViewHolder", "Created new ad for position $position, hash: ${ad?.hashCode() ?: 0}, adContainer hash: ${adContainer.hashCode()}")
        }

        /**
         * Drops this holder's ad from the adapter cache by value, so the next bind at that
         * position creates a new ad. The finally block clears the reference and the container even
         * when close throws.
         */
        fun releaseAd() {
            try {
                FastFunLogger.info("AdViewHolder", "releaseAd hash: ${ad?.hashCode() ?: 0}")
                ad?.let { adapter?.adCache?.values?.remove(it) }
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
     * The listener instance is stored so that onDetachedFromRecyclerView can remove the same
     * object.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
            }
        }.also { scrollListener = it })
    }

    /**
     * One tracking map is built and passed both to the click event and to the screen that opens.
     * When LogConfig.isEnabled() is true, the web detail receives the whole Game; otherwise the
     * detail activity receives only gameid.
     */
    private fun onGameClick(game: Game, view: View) {
        val common = mapOf<String, String>(
            "cat_group" to group.toString(),
            "source" to game.source,
            "cat" to game.category,
            "id" to game.gameid,
            "n" to game.name,
            "from" to "category_page",
            "src" to if (source == 0) "default" else "hot"
        )
        // 埋点：分类游戏点击
        Tracker.trackWithParams(common, "catGameClick")
        if (LogConfig.isEnabled()) {
            NavigationHelper.openWebDetail(
                AppContextHolder.appContext,
                game,
                "category_page",
                common
            )
        } else {
            NavigationHelper.openDetailActivity(
                AppContextHolder.appContext,
                game.gameid,
                "category_page",
                common
            )
        }
    }

    /**
     * When item.game is null, neither branch binds anything. An ad row is bound only when its
     * game's adType is 200.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        FastFunLogger.info(tag, "onBindViewHolder position:$position")
        var item = items[position]
        if (holder is HotViewHolder) {
            item.game?.let { game ->
                loadIcon(game, holder.image)
                holder.title.text = game.name
                holder.player.text = NumberFormatter.formatNumber(game.players)
                // An empty or null name hides the title entirely instead of leaving a blank line.
                holder.title.visibility = if (TextUtils.isEmpty(game.name)) View.GONE else View.VISIBLE
                // bind click on item
                holder.itemView.setOnClickListener {
                    onGameClick(game, it)
                }
            }
        } else if (holder is AdViewHolder) {
            item.game?.let { game ->
                if (game.adType == 200) {
                    // The back-reference is set before bindAd because the ad holder reaches the
                    // cache only through it.
                    holder.adapter = this
                    holder.bindAd(position)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 200) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.hot_ad_item, parent, false)
            AdViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cat, parent, false)
            HotViewHolder(view)
        }
    }

    /**
     * Closes and clears every cached ad before swapping the list, because cache keys are positions
     * that would point at different rows afterward. No notify call is made here.
     */
    fun setItems(list: List<CatItem>) {
        this.releaseAds()
        items.clear()
        items.addAll(list)
    }

    class HotViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val image = view.findViewById<ImageView>(R.id.hot_img)
        val title = view.findViewById<TextView>(R.id.hot_title)
        val player = view.findViewById<TextView>(R.id.hot_player)
        val playButton = view.findViewById<View>(R.id.play)
    }

    /**
     * Glide center-crops the image and rounds the bitmap corners by 24 px, and the view is also
     * clipped to the RoundOutlineProvider(10f) outline. Glide is bound to the application context,
     * not the view.
     */
    fun loadIcon(game: Game?, holder: ImageView) {
        if (game == null) return
        holder.apply {
            clipToOutline = true
            val options = MultiTransformation(CenterCrop(), RoundedCorners(24))
            Glide.with(AppContextHolder.appContext)
                .load(game.icon_url)
                .placeholder(R.drawable.img_bg_gray)
                .transform(options)
                .into(this)
            outlineProvider = RoundOutlineProvider(10f)
        }
    }

    /**
     * Removes the stored scroll listener and closes all cached ads when the adapter leaves the
     * RecyclerView.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
        releaseAds()
    }

    /**
     * Recycling an ad holder closes its ad and removes it from the cache, so scrolling back to
     * that position loads a new ad.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is AdViewHolder) {
            holder.releaseAd()
        }
    }
    
    /**
     * Closes every cached ad and empties both the cache and adKeys. A holder still bound keeps its
     * own ad field until releaseAd runs on it.
     */
    fun releaseAds() {
        adCache.values.forEach { ad ->
            ad.close()
        }
        adCache.clear()
        adKeys.clear()
    }
}
