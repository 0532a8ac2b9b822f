package com.game.fastfun.detail

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.Tracker
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.game.fastfun.R
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.ad.AdManager
import com.game.fastfun.config.RemoteConfig
import com.game.fastfun.history.HistoryEntity
import com.game.fastfun.history.HistoryViewModel
import com.game.fastfun.home.RoundOutlineProvider
import com.game.fastfun.http.game.Game
import com.game.fastfun.settings.WebActivity
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.FastFunLogger
import com.game.fastfun.utils.NavigationHelper
import com.game.fastfun.utils.NumberFormatter
import com.obmevel.android.api.NativeExpressAd
import com.obmevel.android.p1.AdxApiImpl
import com.bumptech.glide.load.MultiTransformation
import unnamed.AdCache

/**
 * DetailAdapter: A RecyclerView adapter responsible for displaying
 * details of games and related items.
 *
 * It supports two types of view:
 * - The main detail item view
 * - A related items view
 *
 * It also handles advertisement display logic.
 */
class DetailAdapter(
    private val items: MutableList<DetailItem>,
    private val historyViewModel: HistoryViewModel,
    private val from: String = ""
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val tag = "DetailAdapter"
    /**
     * Holds only the most recently created ad, because each bind of the detail row that loadAd
     * allows replaces it.
     */
    private var nativeAd: NativeExpressAd? = null

    // Last scroll state reported by the attached RecyclerView
    private var scrollState = -1
    private var scrollListener: RecyclerView.OnScrollListener? = null

    // DetailViewHolder: A ViewHolder to represent the main details
    // and ad container view.
    class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.detail_img)
        val title: TextView = itemView.findViewById(R.id.detail_title)
        val content: TextView = itemView.findViewById(R.id.detail_content)
        val player: TextView = itemView.findViewById(R.id.detail_player)
        val cat: TextView = itemView.findViewById(R.id.detail_cat)
        val catList: RecyclerView? = itemView.findViewById(R.id.detail_cat_list)
        val play: View = itemView.findViewById(R.id.detail_play)
        val adView: FrameLayout = itemView.findViewById(R.id.ad_view)
    }

    // DataViewHolder: A ViewHolder to represent more items
    // that match the detail-related type of games.
    class DataViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.hot_img)
        val title: TextView = itemView.findViewById(R.id.hot_title)
        val content: TextView = itemView.findViewById(R.id.hot_content)
        val player: TextView = itemView.findViewById(R.id.hot_player)
        val play: View = itemView.findViewById(R.id.play)
    }

    /**
     * Returns the type of view (detail or related)
     * for the given position.
     */
    override fun getItemViewType(position: Int): Int {
        // Type 0 is the detail row and any other value is a related-game row. onCreateViewHolder
        // and onBindViewHolder split on the same rule.
        return items[position].type
    }

    /**
     * Creates the corresponding ViewHolder based
     * on the given view type.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Every viewType other than 0 gets a DataViewHolder.
        return if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.detail_item, parent, false)
            DetailViewHolder(
                view
            )
        } else {
            val view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.detail_more_item, parent, false)
            DataViewHolder(
                view
            )
        }
    }

    /**
     * Binds the data to the corresponding ViewHolder
     * based on the position.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        FastFunLogger.debug(
            tag,
            "onBindViewHolder position:$position"
        )
        val item = items[position]
        val detail = item.game
        // Items whose detail is null are not bound at all.
        detail?.let {
            // These casts hold only while getItemViewType returns the same type for this position
            // that created the holder.
            if (item.type == 0) {
                updateDetailView(
                    holder as DetailViewHolder,
                    detail,
                    position
                )
            } else {
                updateDataView(
                    holder as DataViewHolder,
                    detail
                )
            }
        }
    }

    /**
     * Updates the main detail view with the given data and click listeners.
     */
    private fun updateDetailView(
        holder: DetailViewHolder,
        detail: Game,
        position: Int
    ) {
        // Load the game icon into the image view using the loadIcon method
        loadIcon(
            detail,
            holder.image
        )
        // Set the game's name to the title TextView
        holder.title.text = detail.name
        // Set the game's description to the content TextView
        holder.content.text = detail.description
        // Set the number of players to the player TextView
        holder.player.text = NumberFormatter.formatNumber(detail.players)

        // Set visibility of title TextView:
        // Hide it if the title is empty, show if it's not
        holder.title.setVisibility(
            if (TextUtils.isEmpty(detail.name)) View.GONE else View.VISIBLE
        )

        // Set visibility of content TextView:
        // Hide it if the description is empty, show if it's not
        holder.content.setVisibility(
            if (TextUtils.isEmpty(detail.description)) View.GONE else View.VISIBLE
        )

        // Get the list of categories associated with the game
        val categories = detail.categories
        // If categories are available, set up the category RecyclerView
        if (categories != null) {
            // Use a LinearLayoutManager with horizontal orientation for the category list
            holder.catList?.setLayoutManager(
                LinearLayoutManager(
                    AppContextHolder.appContext,
                    LinearLayoutManager.HORIZONTAL,
                    false
                )
            )
            // Set the adapter for the category list
            holder.catList?.setAdapter(
                CategoryAdapter(categories)
            )
        }

        // The position captured at bind time is the one stored in the history entry.
        holder.play.setOnClickListener { v -> onDetailClick(detail, position, v) }
        // An ad load is tried on every bind of the detail row, subject to the limits checked in
        // loadAd.
        loadAd(
            holder.adView,
            AppContextHolder.appContext
        )
    }

    /**
     * Updates the associated view with the given data and click listeners.
     */
    private fun updateDataView(
        holder: DataViewHolder,
        data: Game
    ) {
        loadIcon(
            data,
            holder.image
        )

        holder.title.text = data.name
        holder.content.text = data.description
        holder.player.text = NumberFormatter.formatNumber(data.players)

        holder.title.setVisibility(
            if (TextUtils.isEmpty(data.name)) View.GONE else View.VISIBLE
        )
        holder.content.setVisibility(
            if (TextUtils.isEmpty(data.description)) View.GONE else View.VISIBLE
        )

        // A related game opens another detail screen, not the game itself.
        holder.play.setOnClickListener { view -> onSimilarClick(data, view) }
    }

    /**
     * Attaches the RecyclerView and sets up the
     * scroll state listener.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Records the latest scroll state: 0 idle, 1 dragging, 2 settling. Before any change is
        // reported, the value stays at -1.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(
                recyclerView: RecyclerView,
                newState: Int
            ) {
                super.onScrollStateChanged(recyclerView, newState)
                this@DetailAdapter.scrollState = newState
            }
        }.also { scrollListener = it })
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
    }

    /**
     * Loads the game icon into the given ImageView.
     */
    private fun loadIcon(
        game: Game?,
        imageView: ImageView
    ) {
        // A null game leaves the image view untouched.
        game?.let { detail ->
            imageView.clipToOutline = true
            // Glide is given the application context, so the request is not tied to the Activity's
            // lifecycle.
            Glide.with(AppContextHolder.appContext)
                .load(detail.icon_url)
                .placeholder(R.drawable.img_bg_gray)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(24)
                    )
                )
                .into(imageView)

            // Because clipToOutline is set above, the image is clipped to the outline this
            // provider gives.
            imageView.setOutlineProvider(RoundOutlineProvider(10f))
        }
    }

    /**
     * Returns the number of items in the list.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Adds the given list of items to the adapter's dataset.
     */
    fun addItems(list: MutableList<DetailItem>) {
        // Nothing is notified here, so the caller must call notifyItemRangeInserted or a similar
        // method to show the new rows.
        items.addAll(list)
    }

    /**
     * Returns the current dataset.
     */
    fun getItems(): MutableList<DetailItem> {
        // This returns the live backing list, not a copy, so changing it changes the adapter's
        // data.
        return items
    }

    /**
     * Handles the click event when the play button is clicked.
     */
    private fun onDetailClick(
        game: Game,
        position: Int,
        view: View
    ) {
        // One click sends two events: webDetail with only the from value, then detailsClick with
        // the game fields.
        Tracker.trackWithParams(mapOf("from" to from), "webDetail")

        Tracker.trackWithParams(
            mapOf(
                "source" to game.source,
                "cat" to game.category,
                "id" to game.gameid,
                "n" to game.name,
                "from" to from
            ),
            "detailsClick"
        )
        NavigationHelper.startActivityWithUrl(
            AppContextHolder.appContext,
            WebActivity::class.java,
            game.name,
            game.url
        )

        // history
        val historyEntity = HistoryEntity(
            game.gameid,
            game.name,
            game.type,
            game.category,
            game.keywords?.joinToString(","),
            game.short_description,
            game.description,
            game.icon_url,
            game.front_url,
            game.url,
            game.players,
            game.score,
            game.banner_url,
            position,
            game.adType,
            game.source,
            System.currentTimeMillis()
        )
        // The entry is saved after navigation starts. Keywords are stored comma-joined, or null
        // when absent, and the click time is in epoch milliseconds.
        historyViewModel.saveHistory(historyEntity)
    }

    /**
     * Handles the click event for showing a similar game.
     */
    private fun onSimilarClick(
        game: Game,
        view: View
    ) {
        val map = mapOf(
            "source" to game.source,
            "cat" to game.category,
            "id" to game.gameid,
            "n" to game.name,
            "from" to from
        )
        Tracker.trackWithParams(map, "detailsSimilarClick")
        // The same map is both tracked and passed on to the opened detail screen, together with
        // the from value "detail_similar".
        NavigationHelper.openDetailActivity(
            AppContextHolder.appContext,
            game.gameid,
            "detail_similar",
            map
        )
    }

    /**
     * Replaces the current dataset with a new one.
     */
    fun replaceItems(newItems: List<DetailItem>) {
        // Clearing and refilling the same list keeps the reference that getItems returned. The
        // caller must still notify the adapter.
        items.clear()
        items.addAll(newItems)
    }

    /**
     * Loads the ad into the given FrameLayout container.
     */
    fun loadAd(
        container: FrameLayout?,
        context: Context
    ) {
        // Any exception from config, cache or ad manager is caught and logged, so a failing ad
        // never breaks binding of the detail row.
        try {
            // If ADCtrl is not initialized, nothing is loaded and the container keeps its current
            // visibility.
            if (ADCtrl.isInitialized) {
                val bannerAdConfig =
                    RemoteConfig.getDetailConfig(AppContextHolder.appContext)
                val configOn = bannerAdConfig.on

                val times = bannerAdConfig.ts

                val currentCount =
                    AdCache.getInstance(AppContextHolder.appContext).getCount("SP_DETAILS")

                Log.i(tag, "details ad times $currentCount")

                // The "SP_DETAILS" key reads the count here and records a position in onAllowed.
                // Each allowed load therefore counts toward the maxTimesCheck limit taken from ts.
                val adManager: AdManager<String?> = AdManager<String?>()
                adManager.config("SP_DETAILS").enableCheck(configOn).setCurrentCount(currentCount)
                    .maxTimesCheck(times)
                    .onAllowed {
                        Log.i(tag, "adManager onAllowed")
                        try {
                            nativeAd?.close()
                            nativeAd = AdxApiImpl.getInstance().getNativeExpressAd(context)
                            nativeAd?.setSlotId("GC_NATIVE_LIST")
                            nativeAd?.setContainerView(container)
                            nativeAd?.load(1)

                            // This is recorded right after load is called, and it is skipped if
                            // any earlier step in this block throws.
                            AdCache.getInstance(AppContextHolder.appContext).increment("SP_DETAILS")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Log.i(tag, "adManager err: $e")
                        }
                    }
                    .onRejected { message: String? ->
                        Log.i(tag, "adManager onRejected $message")
                        // A rejected check hides the ad slot.
                        container?.setVisibility(View.GONE)
                    }
                    .check(0, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.i(tag, "adManager err: $e")
        }
    }

    /**
     * A new CategoryAdapter is created on each bind of the detail row, and only when categories is
     * non-null.
     */
    class CategoryAdapter(private val categories: List<String>) :
        RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.detail_item_cat_list, parent, false)
            return CategoryViewHolder(view)
        }

        override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
            val category = categories[position]
            holder.catText.text = category
        }

        // Shows at most three categories
        override fun getItemCount(): Int {
            // Extra categories are never shown. For example, five categories give three rows and
            // two give two.
            return categories.size.coerceAtMost(3)
        }

        class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val catText: TextView = itemView.findViewById(R.id.detail_cat)
        }
    }
}
