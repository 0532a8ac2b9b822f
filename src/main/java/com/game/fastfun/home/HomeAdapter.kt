/*
 * Renders the home page as a list of HomeSection rows: sections of type 0 become an image banner,
 * and all others become a category row with a header and a nested game list. The row kind flows
 * from section.type through getItemViewType to onCreateViewHolder and back to the casts in
 * onBindViewHolder, so these must agree. Category rows build or reuse a CategoryGameAdapter in
 * bindGridList, which takes its layoutType from the row position and the remote listType. Banner
 * and header clicks send tracking events and open a detail page or the category screen.
 */
package com.game.fastfun.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.game.fastfun.R
import com.game.fastfun.base.ContainerActivity
import com.game.fastfun.cat.CategoryIcons
import com.game.fastfun.config.RemoteConfig
import com.game.fastfun.http.game.Category
import com.game.fastfun.http.game.Game
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.LogConfig
import com.game.fastfun.utils.NavigationHelper
import com.youth.banner.Banner
import com.youth.banner.indicator.RoundLinesIndicator
import analytics.Tracker

class HomeAdapter(
    private val lifecycleOwner: LifecycleOwner,
    private var items: List<HomeSection>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * The header text and the more icon both record moreClick and open ContainerActivity on
         * FragmentCat with the category's id and name.
         */
        private fun onCategoryHeaderClick(category: Category, view: View) {
            Tracker.track("moreClick")
            NavigationHelper.startActivityWithCategory(
                AppContextHolder.appContext, ContainerActivity::class.java,
                category.id, category.name, "FragmentCat"
            )
        }

        private fun onCategoryMoreClick(category: Category, view: View) {
            Tracker.track("moreClick")
            NavigationHelper.startActivityWithCategory(
                AppContextHolder.appContext, ContainerActivity::class.java,
                category.id, category.name, "FragmentCat"
            )
        }

        private fun onBannerImpression(game: Game, position: Int) {
            // Games whose adType is 100 send no homeBannerShow event.
            if (game.adType != 100) {
                val params = mapOf(
                    "source" to game.source,
                    "cat" to game.category,
                    "id" to game.gameid,
                    "n" to game.name
                )
                Tracker.trackWithParams(params, "homeBannerShow")
            }
        }

        private fun onBannerClick(games: List<Game>, item: Any?, position: Int) {
            // Clicks on anything but a Game, or on a Game with adType 100, are ignored. Otherwise
            // tracking and navigation match the item click in CategoryGameAdapter, with
            // home_banner as the origin.
            if (item !is Game || item.adType == 100) {
                return
            }
            val params = mapOf(
                "source" to item.source,
                "cat" to item.category,
                "id" to item.gameid,
                "n" to item.name,
                "from" to "home_banner"
            )
            Tracker.trackWithParams(params, "homeBannerClick")
            if (LogConfig.isEnabled()) {
                NavigationHelper.openWebDetail(AppContextHolder.appContext, item, "home_banner", params)
            } else {
                NavigationHelper.openDetailActivity(AppContextHolder.appContext, item.gameid, "home_banner", params)
            }
        }
    }

    /**
     * Views are looked up once when the holder is made. cat_text, label_view, ic_more and
     * text_more have non-null types, so a layout without them fails at construction, while
     * grid_data_list and ic_label may be absent.
     */
    class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val categoryText: TextView = itemView.findViewById(R.id.cat_text)
        val gridList: RecyclerView? = itemView.findViewById(R.id.grid_data_list)
        val iconLabel: ImageView? = itemView.findViewById(R.id.ic_label)
        val labelView: View = itemView.findViewById(R.id.label_view)
        val moreIcon: ImageView = itemView.findViewById(R.id.ic_more)
        val moreText: TextView = itemView.findViewById(R.id.text_more)
    }

    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: Banner<Game, AdBannerAdapter> = itemView.findViewById(R.id.banner)

        /**
         * Sets the height to 0 as well as GONE so an empty banner row takes no space; showBanner
         * undoes both, which a recycled banner holder needs before it shows data again.
         */
        fun hideBanner() {
            FastFunLogger.debug("BannerViewHolder", "Hiding banner for position $adapterPosition")
            itemView.visibility = View.GONE
            val layoutParams = itemView.layoutParams
            if (layoutParams != null) {
                layoutParams.height = 0
                itemView.layoutParams = layoutParams
            }
        }

        fun showBanner() {
            FastFunLogger.debug("BannerViewHolder", "Showing banner for position $adapterPosition")
            itemView.visibility = View.VISIBLE
            val layoutParams = itemView.layoutParams
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                itemView.layoutParams = layoutParams
            }
        }

        /**
         * Runs once per holder, so corner rounding and the indicator are not repeated on each
         * bind.
         */
        init {
            banner.setBannerRound(20f)
            banner.setIndicator(RoundLinesIndicator(banner.context))
        }
    }

    /**
     * Configures the nested list for the section at this position. For example, position 1 always
     * gets layoutType 1, while position 3 gets 0 when listType is 0 and 2 for any other listType.
     */
    private fun bindGridList(position: Int, gridList: RecyclerView?, listType: Int) {
        val section = items[position]
        val catName = section.categoryGame?.category?.name ?: ""
        // Sections without games get an empty nested list.
        val games = section.categoryGame?.games ?: emptyList()
        if (gridList == null) {
            return
        }

        val layoutType = if (position == 1) 1 else if (listType == 0) 0 else 2
        // Layout type 0 uses a vertical list, the others a three-column grid.
        val isItemsType = (layoutType == 0)
        
        val layoutManager = gridList.layoutManager
        val isLinearExpected = isItemsType
        val isGridExpected = !isItemsType

        // The GridLayoutManager exclusion is needed because it extends LinearLayoutManager; a grid
        // with a span count other than 3 also counts as a mismatch.
        val isCurrentLinear = layoutManager is LinearLayoutManager && layoutManager !is GridLayoutManager
        val isCurrentGrid = layoutManager is GridLayoutManager && layoutManager.spanCount == 3

        if (isLinearExpected && !isCurrentLinear || isGridExpected && !isCurrentGrid) {
            if (isLinearExpected) {
                gridList.layoutManager = LinearLayoutManager(AppContextHolder.appContext)
            } else {
                gridList.layoutManager = GridLayoutManager(AppContextHolder.appContext, 3)
            }
            // Dropping the adapter after swapping the layout manager forces a new
            // CategoryGameAdapter in the check below.
            gridList.adapter = null
        }
        
        // An adapter is reused, with the new games, only for the same category name and layoutType.
        val adapter = gridList.adapter as? CategoryGameAdapter
        if (adapter == null || adapter.categoryName != catName || adapter.layoutType != layoutType) {
            gridList.adapter = CategoryGameAdapter(AppContextHolder.appContext, games, catName, layoutType)
        } else {
            adapter.updateGames(games)
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The section's type is the view type, so onCreateViewHolder and the casts in onBindViewHolder
     * key off the same value.
     */
    override fun getItemViewType(position: Int): Int = items[position].type

    /**
     * Replaces all sections and rebinds every visible row, which also rereads listType and
     * rebuilds banner adapters.
     */
    fun updateItems(newItems: List<HomeSection>) {
        items = newItems
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val section = items[position]
        if (section.type == 0) {
            val bannerHolder = holder as BannerViewHolder
            val games = section.games
            if (games != null && games.isNotEmpty()) {
                bannerHolder.showBanner()
                val banner = bannerHolder.banner
                // A new AdBannerAdapter is built on every bind, with listeners that route to
                // onBannerClick and onBannerImpression.
                AdBannerAdapter(games).apply {
                    setOnBannerListener { data, bannerPosition -> onBannerClick(games, data, bannerPosition) }
                    setOnBannerImpressionListener { data, bannerPosition -> onBannerImpression(data as Game, bannerPosition) }
                }.also { banner.setAdapter(it) }
            } else {
                FastFunLogger.debug("HomeAdapter", "Banner data is null or empty for position $position, hiding banner")
                bannerHolder.hideBanner()
            }
        } else {
            val dataHolder = holder as DataViewHolder
            val category = section.categoryGame?.category
            if (category != null) {
                // Visibility is reset because a recycled holder may have been hidden by the
                // no-category branch.
                dataHolder.labelView.visibility = View.VISIBLE
                dataHolder.categoryText.text = category.name
                dataHolder.categoryText.visibility = View.VISIBLE
                dataHolder.moreIcon.setOnClickListener { onCategoryMoreClick(category, it) }
                dataHolder.moreText.setOnClickListener { onCategoryHeaderClick(category, it) }
                
                // The label icon is changed only when CategoryIcons has an entry for this category
                // id.
                CategoryIcons.idIcons[category.id]?.let {
                    dataHolder.iconLabel?.setBackgroundResource(it)
                }
                
                // listType is read from RemoteConfig on every bind and, together with the
                // position, decides the nested adapter's layoutType.
                val listType = RemoteConfig.getHomeConfig(AppContextHolder.appContext).listType
                bindGridList(position, dataHolder.gridList, listType)
            } else {
                // Without a category, the label row is hidden and the nested list is emptied.
                dataHolder.labelView.visibility = android.view.View.GONE
                dataHolder.gridList?.adapter = null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Only type 0 gets a banner; any other type, including unknown ones, gets a category row.
        return if (viewType == 0) {
            BannerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.banner_item, parent, false))
        } else {
            DataViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.category_item, parent, false))
        }
    }
}
