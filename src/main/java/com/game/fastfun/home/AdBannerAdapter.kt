/*
 * Shows a carousel of Game entries where each item displays either a rounded banner image loaded
 * with Glide or, when adType is 100, a native express ad in a container stacked over the image.
 * Ads are created once per data position and cached, so rebinding or reattaching moves the same ad
 * object into the holder's current container instead of requesting another. A map of container
 * hash codes records which container last hosted each ad, and a mismatch on attach makes loadAd
 * rehost it. Attaching also reports each position once to an optional listener, and detaching from
 * the RecyclerView closes every cached ad.
 */
package com.game.fastfun.home

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.game.fastfun.R
import com.game.fastfun.http.game.Game
import com.game.fastfun.utils.FastFunLogger
import com.obmevel.android.api.NativeExpressAd
import com.obmevel.android.p1.AdxApiImpl
import com.youth.banner.adapter.BannerAdapter
import com.youth.banner.util.BannerUtils

class AdBannerAdapter(list: List<Game>) : BannerAdapter<Game, AdBannerAdapter.BannerViewHolder>(list) {

    /**
     * Keeps direct references to the image and ad container built in onCreateHolder, so binding
     * never searches the item's view tree.
     */
    class BannerViewHolder(
        view: View,
        val imageView: ImageView,
        val adContainer: FrameLayout
    ) : RecyclerView.ViewHolder(view)

    private var impressionListener: ItemEventListener? = null

    fun setOnBannerImpressionListener(listener: ItemEventListener?) {
        impressionListener = listener
    }

    /**
     * Data positions already reported to impressionListener; releaseAds leaves this set alone, so
     * a position is reported at most once for the adapter's lifetime.
     */
    private val shownPositions = mutableSetOf<Int>()

    // 缓存已创建的 NativeExpressAd
    private val adCache = mutableMapOf<Int, NativeExpressAd>()

    // 跟踪正在加载的广告，避免重复请求
    private val loadingPositions = mutableSetOf<Int>()

    // 跟踪 adContainer 的 hashcode，用于判断是否是新的 ViewHolder
    private val adViewHashCodes = mutableMapOf<Int, Int>()

    // 保存广告到缓存
    private fun cacheAd(position: Int, ad: NativeExpressAd) {
        adCache[position] = ad
    }

    private fun getCachedAd(position: Int): NativeExpressAd? {
        return adCache[position]
    }

    /**
     * A cached ad is moved into this holder's container and shown. A position with no cached ad
     * and no load in progress starts loadAd. A position still flagged as loading is skipped, so no
     * second request is made.
     */
    fun bindAd(holder: BannerViewHolder, position: Int) {
        FastFunLogger.info("ImageAdapter", "=== bindAd START for position $position ===")
        FastFunLogger.info("ImageAdapter","adView childCount: ${holder.adContainer.childCount}, visibility: ${holder.adContainer.visibility}")


        val cachedAd = getCachedAd(position)

        if (cachedAd != null) {
            cachedAd.setContainerView(holder.adContainer)
            cachedAd.show()
            FastFunLogger.info("ImageAdapter", "Refreshed ad for position $position, hash: ${cachedAd.hashCode()}, adContainer hash: ${holder.adContainer.hashCode()}")


            FastFunLogger.info(
                "ImageAdapter",
                "Checking ad click events for position $position in bindAd"
            )
            // Storing this container's hash lets onViewAttachedToWindow tell later whether the ad
            // is still hosted by the same container.
            adViewHashCodes[position] = holder.adContainer.hashCode()
            FastFunLogger.info(
                "ImageAdapter",
                "bindAd adViewHashCodes position: $position, adContainer hash: ${holder.adContainer.hashCode()}"
            )

            FastFunLogger.info("ImageAdapter", "=== bindAd END for position $position (cached) ===")

        } else if (!loadingPositions.contains(position)) {
            FastFunLogger.info("ImageAdapter", "Loading new ad for position $position")
            loadAd(holder.adContainer, holder.itemView.context, position)
            FastFunLogger.info("ImageAdapter", "=== bindAd END for position $position (new) ===")

        } else {
            FastFunLogger.info(
                "ImageAdapter",
                "Ad is already loading for position $position, skipping"
            )
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        releaseAds()
        FastFunLogger.info("AdViewHolder", "onDetachedFromRecyclerView")
    }

    /**
     * Closes every cached ad and drops all loading and container state, so the next bind of any ad
     * position requests a fresh ad.
     */
    fun releaseAds() {
        adCache.values.forEach { ad ->
            ad.close()
        }
        adCache.clear()
        loadingPositions.clear()
        adViewHashCodes.clear()
    }

    fun getGame(position: Int): Game? {
        // Out-of-range positions return null instead of throwing, which onViewAttachedToWindow
        // relies on before reading adType.
        if (position < 0 || position >= mDatas.size) return null
        return mDatas[position]
    }

    /**
     * Reached from bindAd for a first load and from onViewAttachedToWindow when the container
     * changed; on a cache hit it only rehosts and shows the existing ad.
     */
    fun loadAd(adView: FrameLayout, context: Context, position: Int) {
        try {
            val cachedAd = getCachedAd(position)

            if (cachedAd == null) {
                // 标记为正在加载
                loadingPositions.add(position)

                val nativeExpressAd =
                    AdxApiImpl.getInstance().getNativeExpressAd(context).apply {
                        setSlotId("GC_NATIVE_CAROUSEL")
                        setContainerView(adView)
                        // The slot id and container are set before load is called, so the loaded
                        // ad renders into this adView.
                        load(1)
                    }
                // Caching happens as soon as the request starts, not when it completes, so later
                // binds reuse this object rather than creating another.
                cacheAd(position, nativeExpressAd)

                adViewHashCodes[position] = adView.hashCode()

                FastFunLogger.info("AdViewHolder", "create ad for position $position, hash: ${nativeExpressAd.hashCode()}, adView hash: ${adView.hashCode()}")
                FastFunLogger.info("ImageAdapter", "=== loadAd END for position $position ===")
            } else {
                FastFunLogger.info("ImageAdapter", "Using cached ad for position $position, ad hash: ${cachedAd.hashCode()}")

                cachedAd.setContainerView(adView)
                cachedAd.show()
                FastFunLogger.info("ImageAdapter", "Refreshed ad for position $position, hash: ${cachedAd.hashCode()}, adContainer hash: ${adView.hashCode()}")

                adViewHashCodes[position] = adView.hashCode()
                FastFunLogger.info("ImageAdapter", "Updated hashcode for position $position: ${adView.hashCode()}")

                FastFunLogger.info("ImageAdapter", "=== bindAd END for position $position (cached) ===")



            }

        } catch (e: Exception) {
            // The exception is logged and swallowed, so a failing ad request does not break
            // binding of the rest of the carousel.
            FastFunLogger.error("ImageAdapter", "Error loading ad for position $position: ${e.message}")
            e.printStackTrace()
        } finally {
            // 移除加载标记
            loadingPositions.remove(position)
        }
    }

    // Item绑定
    private fun bindBannerItem(
        holder: BannerViewHolder,
        game: Game,
        position: Int,
        size: Int
    ) {
        // The two views swap visibility, so exactly one of the image and the ad container is
        // visible for any item.
        if (game.adType == 100) {
            holder.imageView.visibility = View.GONE
            holder.adContainer.visibility = View.VISIBLE
            bindAd(holder, position)

        } else {
            holder.imageView.visibility = View.VISIBLE
            holder.adContainer.visibility = View.GONE
            // A null banner_url starts no Glide load for this bind.
            game.banner_url?.let {
                Glide.with(holder.itemView).load(it).into(holder.imageView)
            }
        }
    }


    /**
     * The outer frame holds the image first and the ad container second, so the ad container draws
     * above the image whenever it is visible.
     */
    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        // 创建一个容器 FrameLayout 来包含 ImageView 和 adView
        val containerView = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }


        // 创建 ImageView
        val imageView = ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            scaleType = ImageView.ScaleType.CENTER_CROP
            BannerUtils.setBannerRound(this, 20f)
        }

        // 创建广告容器 adView
        val adView = FrameLayout(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Hidden until bindBannerItem meets an ad item; the gray background fills the area
            // until the ad renders.
            visibility = View.GONE
            setBackgroundResource(R.drawable.img_bg_gray)
        }

        // 将 ImageView 和 adView 添加到容器
        containerView.addView(imageView)
        containerView.addView(adView)
        return BannerViewHolder(containerView, imageView, adView)
    }

    override fun onViewAttachedToWindow(holder: BannerViewHolder) {
        super.onViewAttachedToWindow(holder)
        val currentPosition = holder.bindingAdapterPosition
        // NO_POSITION means the holder has no adapter position, so neither the ad check nor the
        // impression runs.
        if (currentPosition != RecyclerView.NO_POSITION) {
            // 使用 getRealPosition 方法将 currentPosition 映射到实际数据位置
            val realPosition: Int = getRealPosition(currentPosition)
            FastFunLogger.info("ImageAdapter", "onViewAttachedToWindow: position $realPosition, realPosition $realPosition")
            val game = getGame(realPosition)
            if (game != null && game.adType == 100) {
                FastFunLogger.info("ImageAdapter", "onViewAttachedToWindow: position $realPosition is AD")
                val adViewHashCode = holder.adContainer.hashCode()
                val storedHashCode = adViewHashCodes[realPosition]
                
                FastFunLogger.info("ImageAdapter", "Current adView hashcode: $adViewHashCode")
                FastFunLogger.info("ImageAdapter", "Stored hashcode for position $realPosition: $storedHashCode")
                
                // Example: position 3's ad was stored with container A's hash. If the attaching
                // holder carries container B, the hashes differ and loadAd moves the cached ad
                // into B. With no stored hash, the current hash is only recorded.
                if (storedHashCode != null) {
                    if (storedHashCode != adViewHashCode) {
                        FastFunLogger.info("ImageAdapter", "AdView hashcode changed for position $realPosition, reloading ad")
                        loadAd(holder.adContainer, holder.itemView.context, realPosition)
                    } else {
                        FastFunLogger.info("ImageAdapter", "Hashcode consistent for position $realPosition: $adViewHashCode")
                        adViewHashCodes[realPosition] = adViewHashCode
                    }
                } else {
                    FastFunLogger.info("ImageAdapter", "First time attaching ad for position $realPosition, storing hashcode")
                    adViewHashCodes[realPosition] = adViewHashCode
                }
            }
            
            // Applies to image and ad items alike, firing the first time each data position is
            // attached.
            if (!shownPositions.contains(realPosition)) {
                impressionListener?.onEvent(mDatas[realPosition], realPosition)
                shownPositions.add(realPosition)
            }
        }
    }

    /**
     * 它会在 ViewHolder 被进入回收池之前调用
     * 只在真正被回收时调用，绑定时不会调用。
     */
    override fun onViewRecycled(holder: BannerViewHolder) {
        super.onViewRecycled(holder)
        FastFunLogger.info("AdViewHolder", "onViewRecycled" )
    }

    override fun onBindView(holder: BannerViewHolder, data: Game, position: Int, size: Int) {
        bindBannerItem(holder, data, position, size)
    }

    companion object
}
