/*
 * Loads the home page, game detail, category labels, and paged hot and category game lists from
 * GameApi inside coroutines, and reports each result on its own SingleLiveEvent as a LoadResult.
 * Every loader except the detail loader first reads the user agreement flag and posts NotAllow(-1)
 * when it is false, without touching the network. The two paged loaders share one flow: reset or
 * advance a page counter, request that page, roll the counter back if the request throws, then
 * wrap each returned game in a CatItem while an AdManager decides where ad placeholder items go.
 * Page, total and running item counts stay in fields between calls, so a load-more depends on an
 * earlier refresh of the same list, and hasMoreHotGames and hasMoreCatGames read those same
 * fields. Ad placement reads RemoteConfig only once ADCtrl is initialized, and each inserted ad
 * item increments a per-list counter in AdCache.
 */
package com.game.fastfun.vm

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import analytics.Tracker
import com.game.fastfun.ad.ADCtrl
import com.game.fastfun.ad.AdManager
import com.game.fastfun.base.LoadResult
import com.game.fastfun.base.SingleLiveEvent
import com.game.fastfun.cat.CatItem
import com.game.fastfun.cat.CatLabelItem
import com.game.fastfun.config.RemoteConfig
import com.game.fastfun.detail.DetailItem
import com.game.fastfun.home.HomeSection
import com.game.fastfun.http.game.Game
import com.game.fastfun.http.game.GameApi
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.DevicePrefs
import com.game.fastfun.utils.FastFunLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.AdCache

/**
 * Serves several screens at once; each public load method launches in viewModelScope, so running
 * requests are cancelled together with the ViewModel, and results reach the UI only through the
 * event fields, never as return values.
 */
class CatViewModel : ViewModel() {

    // 用于数据获取的 Api 对象
    private val gameApi = GameApi()

    // 在 VM 中维护数据状态，并通过 event 通知 UI 刷新
    // 首页
    val homeEvent = SingleLiveEvent<LoadResult>()

    // 详情
    val detailEvent = SingleLiveEvent<LoadResult>()

    // 分类标签页
    val catLabelsEvent = SingleLiveEvent<LoadResult>()

    // 热门
    val hotGamesEvent = SingleLiveEvent<LoadResult>()

    // 分类
    val catGamesEvent = SingleLiveEvent<LoadResult>()

    // 是否第一次加载
    var firstLoad = true

    // 是否还有更多的热搜数据
    fun hasMoreHotGames(): Boolean {
        // 有数据且数据个数小于总数时，可以继续加载
        return hotPage > 0 && (hotPage * PAGER_SIZE) < hotTotal
    }

    // 是否还有更多的分类数据
    fun hasMoreCatGames(): Boolean {
        // 有数据且数据个数小于总数时，可以继续加载
        return catPage > 0 && (catPage * PAGER_SIZE) < catTotal
    }

    // page 页码与总数,用于判断是否加载更多
    private var hotPage: Long = 0L
    /**
     * hotTotal is the server total from the last hot response. hasMoreHotGames compares it with
     * pages loaded times PAGER_SIZE: after page 2 with a total of 40, 2*15=30 is below 40, so more
     * can load; with a total of 30 it stops. Before any load the page is 0, so the check is false.
     */
    private var hotTotal = 0L
    /**
     * Running index of hot items handed to the AdManager across pages, including ad items added by
     * finalCheck; it is reset to 0 on refresh so ad positions restart with the list.
     */
    private var hotItemCount = 0
    /**
     * Category counterparts of the hot fields, with the same arithmetic in hasMoreCatGames; one
     * set serves whatever catId and orderBy were last requested.
     */
    private var catPage: Long = 0L
    private var catTotal = 0L
    private var catItemCount = 0

    // 获取热门游戏列表
    fun loadHotGames(isRefresh: Boolean) {
        FastFunLogger.error(TAG, "getHotGames : isRefresh: $isRefresh")
        // Preference reads and the network call run on Dispatchers.IO, which is why every result
        // below is posted rather than set directly.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val curr_agree =
                    DevicePrefs.getUserAgreement(AppContextHolder.appContext, false)
                // Without agreement nothing is requested, and the page counter is left as it was.
                if (!curr_agree) {
                    FastFunLogger.info(TAG, " postValue NotAllow")
                    hotGamesEvent.postValue(LoadResult.NotAllow(-1))
                    return@launch
                }
                // A refresh restarts at page 1; a load-more advances, e.g. from 2 to 3. The
                // counter is written before the request so the tracked page and the requested page
                // match.
                hotPage = if (!isRefresh) hotPage + 1 else 1L
                val hotReqStart = mapOf(
                    "page" to hotPage.toString(),
                )
                Tracker.trackWithParams(hotReqStart, "hotReqStart")
                val resp = try {
                    gameApi.getHotGames(hotPage, PAGER_SIZE)
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable(TAG, "getHotGames exception1 ", e)
                    Tracker.trackWithParams(
                        mapOf(
                            "type" to "rsp_error",
                            "code" to "err",
                        ), "hotReqFail"
                    )
                    // A failed load-more rolls the page back (3 to 2) so the next attempt asks for
                    // the same page again; a refresh keeps page 1.
                    if (!isRefresh) hotPage--
                    if (isRefresh) {
                        hotGamesEvent.postValue(LoadResult.RefreshError(-1))
                    } else {
                        hotGamesEvent.postValue(LoadResult.LoadMoreError(-1))
                    }
                    return@launch
                }
                // A null response leaves the total at 0, which makes hasMoreHotGames return false.
                hotTotal = resp?.total ?: 0L
                // 这里添加热搜游戏列表
                val hotTagItem = ArrayList<CatItem>()
                // 1、获取广告开关与当前获取的成功广告数
                var enable = false
                // These defaults keep ads off when ADCtrl is not initialized: enable is false and
                // the cap is 0.
                var interval = 1
                var max = 0
                var total = 0
                var position = 3
                if (ADCtrl.isInitialized) {
                    val adConfig =
                        RemoteConfig.getHotGamesConfig(AppContextHolder.appContext)
                    enable = adConfig.on
                    interval = adConfig.interval
                    max = adConfig.ts
                    total = AdCache.getInstance(AppContextHolder.appContext)
                        .getCount(SP_KEY_HOT_GAME)
                    // With the config loaded, the first ad position for hot games becomes 3+3=6.
                    position += 3
                    Log.i(
                        TAG,
                        "cat game ad times ${total}, position: ${position}"
                    )
                }
                // The reset has to happen before the AdManager is built, because firstShowEnable
                // reads hotItemCount: a refresh starts at 0, which is not above 6, while a later
                // page starting at 15 is.
                if (isRefresh) {
                    hotItemCount = 0
                }
                resp?.let {
                    val pos = position
                    // Kept in a variable because finalCheck must run on the same instance after
                    // every item has been checked.
                    val adManager = AdManager<Game>()
                        .config(SP_KEY_HOT_GAME)
                        .enableCheck(enable)
                        .setCurrentCount(total)
                        .maxTimesCheck(max)
                        .insertInterval(interval)
                        .firstShowPosition(pos)
                        .firstShowEnable(hotItemCount > pos)
                        .onAllowed {
                            Log.i(TAG, "hot game ad add!!!")
                            // An ad slot is an empty Game wrapped with ITEM_TYPE_AD_SUCCESS. The
                            // cached count is bumped for each inserted item so that the max times
                            // check on the next load sees it.
                            val adItem = CatItem(ITEM_TYPE_AD_SUCCESS, Game())
                            // 广告添加成功的话, 更新 ad_times 自增 1
                            AdCache.getInstance(AppContextHolder.appContext)
                                .increment(SP_KEY_HOT_GAME)
                            hotTagItem.add(adItem)
                        }
                        .onNormal { item, pos ->
                            Log.i(TAG, "cat game normal add!!!")
                            // The lambda's pos parameter shadows the outer first-position value of
                            // the same name.
                            var type = ITEM_TYPE
                            // 第一页的前三个游戏使用排行样式
                            if (hotPage <= 1) {
                                // Only the first page gets ranking styles: indices 0, 1 and 2 map
                                // to types 1, 2 and 3, and every other index keeps ITEM_TYPE.
                                type = when (pos) {
                                    0 -> ITEM_TYPE_HOT_TOP_1
                                    1 -> ITEM_TYPE_HOT_TOP_2
                                    2 -> ITEM_TYPE_HOT_TOP_3
                                    else -> ITEM_TYPE
                                }
                            }
                            val item = CatItem(type, item as Game?)
                            hotTagItem.add(item)
                        }
                        .onRejected {
                            Log.i(TAG, "cat game reject add!!! reason: ${it}")
                        }

                    it.list?.forEach {
                        // The post-increment hands the AdManager this item's index and leaves the
                        // count ready for the next item, continuing across pages.
                        adManager.check(hotItemCount++, it)
                    }

                    // 最后再检查一次是否插入广告
                    adManager.finalCheck(hotItemCount) {
                        Log.i(TAG, "cat game finalCheck ad add!!!")
                        val adItem = CatItem(ITEM_TYPE_AD_SUCCESS, Game())
                        // 广告添加成功的话, 更新 ad_times 自增 1
                        AdCache.getInstance(AppContextHolder.appContext)
                            .increment(SP_KEY_HOT_GAME)
                        hotTagItem.add(adItem)
                        hotItemCount++
                    }
                }

                // When the response is null or has no list, an empty list is still posted as
                // success.
                if (isRefresh) {
                    hotGamesEvent.postValue(LoadResult.RefreshSuccess(hotTagItem))
                } else {
                    hotGamesEvent.postValue(LoadResult.LoadMoreSuccess(hotTagItem))
                }

            } catch (ex: Throwable) {
                // Anything thrown outside the request itself, including from config, the cache or
                // the AdManager, ends in the error result that matches refresh or load-more.
                FastFunLogger.errorWithThrowable(TAG, "getHotGames ", ex)
                if (isRefresh) {
                    hotGamesEvent.postValue(LoadResult.RefreshError(-1))
                } else {
                    hotGamesEvent.postValue(LoadResult.LoadMoreError(-1))
                }
            }
        }
    }

    /**
     * Does the same as calling loadHomeGames; no other state is reset.
     */
    fun reloadHome() {
        // 重新加载首页
        loadHomeGames()
    }

    /**
     * Follows the same flow as loadHotGames, with catId and orderBy forwarded to the request and
     * the category config supplying the first ad position.
     */
    fun loadCatGames(isRefresh: Boolean, catId: Int, orderBy: Int) {
        FastFunLogger.error(
            TAG,
            "getCatGames : isRefresh: $isRefresh, catId:$catId, orderBy:$orderBy"
        )
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val curr_agree =
                    DevicePrefs.getUserAgreement(AppContextHolder.appContext, false)
                if (!curr_agree) {
                    FastFunLogger.info(TAG, " postValue NotAllow")
                    catGamesEvent.postValue(LoadResult.NotAllow(-1))
                    return@launch
                }
                // The page moves as in the hot list. Because the counter is shared, changing catId
                // or orderBy needs a refresh so the new query starts at page 1.
                catPage = if (!isRefresh) catPage + 1 else 1L
                val catReqStart = mapOf(
                    "page" to catPage.toString(),
                )
                Tracker.trackWithParams(catReqStart, "catReqStart")
                val resp = try {
                    gameApi.getCatGames(
                        catPage,
                        PAGER_SIZE,
                        catId,
                        orderBy
                    )
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable(TAG, "getCatGames exception1 ", e)
                    Tracker.trackWithParams(
                        mapOf(
                            "type" to "rsp_error",
                            "code" to "err",
                        ), "rsp_error"
                    )
                    // A failed load-more rolls the page back so the same page is requested next
                    // time.
                    if (!isRefresh) catPage--
                    if (isRefresh) {
                        catGamesEvent.postValue(LoadResult.RefreshError(-1))
                    } else {
                        catGamesEvent.postValue(LoadResult.LoadMoreError(-1))
                    }
                    return@launch
                }
                // A null response sets the total to 0, which stops hasMoreCatGames.
                catTotal = resp?.total ?: 0L
                // 这里添加列表
                val catItem = ArrayList<CatItem>()

                // 1、获取广告开关与当前获取的成功广告数
                var enable = false
                var interval = 1
                var max = 0
                var total = 0
                // The default first position is 1; with ADCtrl initialized it is replaced outright
                // by the config's p value, not offset.
                var position = 1
                if (ADCtrl.isInitialized) {
                    val adConfig =
                        RemoteConfig.getCategoryConfig(AppContextHolder.appContext)
                    enable = adConfig.on
                    interval = adConfig.interval
                    max = adConfig.ts
                    total = AdCache.getInstance(AppContextHolder.appContext)
                        .getCount(SP_KEY_CAT_GAME)
                    position = adConfig.p
                    Log.i(
                        TAG,
                        "cat game ad times ${total}, position: ${position}"
                    )
                }

                if (isRefresh) {
                    // Reset ahead of firstShowEnable(catItemCount > pos), which is therefore false
                    // on every refresh.
                    catItemCount = 0
                }

                resp?.let {
                    val pos = position
                    // The manager is used through apply, so check and finalCheck run on the same
                    // instance without a variable; inside apply, it still refers to the response
                    // from let.
                    AdManager<Game>()
                        .config(SP_KEY_CAT_GAME)
                        .enableCheck(enable)
                        .setCurrentCount(total)
                        .maxTimesCheck(max)
                        .insertInterval(interval)
                        .firstShowPosition(pos)
                        .firstShowEnable(catItemCount > pos)
                        .onAllowed {
                            Log.i(TAG, "cat game ad add!!!")
                            // Unlike hot-list ads, the placeholder Game also carries adType, so
                            // code that reads only the Game can still tell it is an ad.
                            val adItem = CatItem(ITEM_TYPE_AD_SUCCESS, Game().apply {
                                adType = ITEM_TYPE_AD_SUCCESS
                            })
                            // 广告添加成功的话, 更新 ad_times 自增 1
                            AdCache.getInstance(AppContextHolder.appContext)
                                .increment(SP_KEY_CAT_GAME)
                            catItem.add(adItem)
                        }
                        .onNormal { item, pos ->
                            Log.i(TAG, "cat game normal add!!!")
                            // Categories get no ranking styles; every normal item uses ITEM_TYPE.
                            val item = CatItem(ITEM_TYPE, item as Game?)
                            catItem.add(item)
                        }
                        .onRejected {
                            Log.i(TAG, "cat game reject add!!! reason: ${it}")
                        }.apply {
                            it.list?.forEach {
                                // Post-increment gives each item its running index across pages,
                                // as in the hot list.
                                check(catItemCount++, it)
                            }
                            // 最后再检查一次是否插入广告
                            finalCheck(catItemCount) {
                                Log.i(TAG, "cat game finalCheck ad add!!!")
                                val adItem = CatItem(ITEM_TYPE_AD_SUCCESS, Game().apply {
                                    adType = ITEM_TYPE_AD_SUCCESS
                                })
                                // 广告添加成功的话, 更新 ad_times 自增 1
                                AdCache.getInstance(AppContextHolder.appContext)
                                    .increment(SP_KEY_CAT_GAME)
                                catItem.add(adItem)
                                catItemCount++
                            }
                        }
                }

                if (isRefresh) {
                    catGamesEvent.postValue(LoadResult.RefreshSuccess(catItem))
                } else {
                    catGamesEvent.postValue(LoadResult.LoadMoreSuccess(catItem))
                }

            } catch (ex: Throwable) {
                FastFunLogger.errorWithThrowable(TAG, "getCatGames ", ex)
                if (isRefresh) {
                    catGamesEvent.postValue(LoadResult.RefreshError(-1))
                } else {
                    catGamesEvent.postValue(LoadResult.LoadMoreError(-1))
                }
            }
        }
    }


    /**
     * The label list is not paged: isRefresh only chooses between RefreshSuccess and
     * LoadMoreSuccess for the same full list.
     */
    fun loadCatLabels(isRefresh: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Log.i(TAG, "getCatLabelList")
                val curr_agree =
                    DevicePrefs.getUserAgreement(AppContextHolder.appContext, false)
                if (!curr_agree) {
                    FastFunLogger.info(TAG, " postValue NotAllow")
                    catLabelsEvent.postValue(LoadResult.NotAllow(-1))
                    return@launch
                }
                Tracker.track("catListReqStart")
                val resp = try {
                    gameApi.getCatLabels()
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable(TAG, "getCatLabelList exception1 ", e)
                    Tracker.trackWithParams(
                        mapOf(
                            "type" to "rsp_error",
                            "code" to "err",
                        ), "catListReqFail"
                    )
                    // When the request fails, this path posts RefreshError whatever isRefresh is.
                    catLabelsEvent.postValue(LoadResult.RefreshError(-1))
                    return@launch
                }
                val catItem = ArrayList<CatLabelItem>()
                resp?.list?.forEach {
                    // Each label copies id, category_id, name and position, and the response order
                    // is kept.
                    val item = CatLabelItem(it.id, it.category_id, it.name, it.position)
                    catItem.add(item)
                }

                if (isRefresh) {
                    catLabelsEvent.postValue(LoadResult.RefreshSuccess(catItem))
                } else {
                    catLabelsEvent.postValue(LoadResult.LoadMoreSuccess(catItem))
                }

            } catch (ex: Throwable) {
                FastFunLogger.errorWithThrowable(TAG, "getCatLabelList ", ex)
                if (isRefresh) {
                    catLabelsEvent.postValue(LoadResult.RefreshError(-1))
                } else {
                    catLabelsEvent.postValue(LoadResult.LoadMoreError(-1))
                }
            }
        }
    }

    /**
     * Fetches one game with its similar games; this loader skips the agreement check and sends no
     * start event before the request.
     */
    fun loadGameDetail(gameId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            try {

                val resp = try {
                    gameApi.getGameDetail(gameId)
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable(TAG, "getDetailGames1 exception ", e)
                    Tracker.trackWithParams(
                        mapOf(
                            "type" to "rsp_error",
                            "code" to "err",
                        ), "detailsEnterReqError"
                    )
                    detailEvent.postValue(LoadResult.RefreshError(-1))
                    return@launch
                }
                // 这里添加详情数据列表
                val detailTagItem = ArrayList<DetailItem>()
                // The detail item is always first, followed by each similar game as
                // ITEM_TYPE_RECOMMEND; a null response gives an empty list that is still posted as
                // success.
                if (resp != null) {
                    val detailItem = DetailItem(ITEM_TYPE, resp.game)
                    detailTagItem.add(detailItem)
                    resp.similar_games?.forEach {
                        detailTagItem.add(DetailItem(ITEM_TYPE_RECOMMEND, it))
                    }
                }
                detailEvent.postValue(LoadResult.RefreshSuccess(detailTagItem))

            } catch (ex: Throwable) {
                FastFunLogger.errorWithThrowable(TAG, "getDetailGames ", ex)
                detailEvent.postValue(LoadResult.RefreshError(-1))
            }

        }

    }

    // 获取首页数据
    fun loadHomeGames() {
        // Builds the home page as a banner section followed by category sections from a single
        // request.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val curr_agree =
                    DevicePrefs.getUserAgreement(AppContextHolder.appContext, false)
                if (!curr_agree) {
                    FastFunLogger.info(TAG, "getHomeGames NotAllow")
                    homeEvent.postValue(LoadResult.NotAllow(-1))
                    return@launch
                }

                Tracker.track("homeReqStart")

                val resp = try {
                    gameApi.getHomeGames()
                } catch (e: Exception) {
                    FastFunLogger.errorWithThrowable(TAG, "getHomeGames exception1 ", e)
                    // A single failed request feeds both home sections, so the failure is reported
                    // under both the banner and the category event names.
                    Tracker.trackWithParams(
                        mapOf(
                            "type" to "rsp_error",
                            "code" to "err",
                        ), "homeBannerReQuestError"
                    )
                    Tracker.trackWithParams(
                        mapOf(
                            "type" to "rsp_error",
                            "code" to "err",
                        ), "homeCatGameReQuestError"
                    )
                    homeEvent.postValue(LoadResult.RefreshError(-1))
                    return@launch
                }
                FastFunLogger.info(TAG, "getHomeGames resp: $resp")

                        // The banner section, when it is added, comes before any category section,
                        // so it sits at index 0.
                        val homeTagItem = ArrayList<HomeSection>()
                val bannerData = resp?.recommend_games
                        if (bannerData != null) {
                            var enable = false
                            var maxTimes = 0
                            var currentCount = 0
                            // Without ADCtrl initialization, ads stay disabled with a cap of 0.
                            if (ADCtrl.isInitialized) {
                                val adConfig =
                                    RemoteConfig.getHomeConfig(AppContextHolder.appContext)
                                enable = adConfig.on
                                maxTimes = adConfig.ts
                                currentCount =
                                    AdCache.getInstance(AppContextHolder.appContext)
                                        .getCount(SP_KEY_HOME)
                            }
                            // Used as a one-shot gate: check(0, 0) runs once, and the callback
                            // that fires decides whether the banner section gets an ad slot
                            // appended.
                            AdManager<Int>()
                                .config(SP_KEY_HOME)
                                .enableCheck(enable)
                                .maxTimesCheck(maxTimes)
                                .setCurrentCount(currentCount)
                                .onAllowed {
                                    Log.i(TAG, "home banner ad add!!!")
                                    // 广告添加成功的话, 更新 ad_times 自增 1
                                    AdCache.getInstance(AppContextHolder.appContext)
                                        .increment(SP_KEY_HOME)
                                    // A copy is built so the response's own list is left
                                    // unchanged; the ad placeholder goes after the last
                                    // recommended game.
                                    val bannerList = ArrayList<Game>()
                                    bannerList.addAll(bannerData)
                                    bannerList.add(Game().apply {
                                        adType = ITEM_TYPE_BANNER_AD
                                    })
                                    val bannerSec =
                                        HomeSection(SECTION_TYPE_BANNER, bannerList)
                                    homeTagItem.add(bannerSec)
                                }
                                .onNormal { item, index ->
                                    Log.i(TAG, "home banner normal add!!!")
                                    val bannerSec =
                                        HomeSection(SECTION_TYPE_BANNER, bannerData)
                                    homeTagItem.add(bannerSec)
                                }.onRejected {
                                    // This callback only logs, so nothing is added to the home
                                    // list from here.
                                    Log.i(TAG, "home banner reject add!!! reason: ${it}")
                                }
                                .check(0, 0)
                        }else {
                            // 空数据
                            Tracker.trackWithParams(
                                mapOf(
                                    "type" to "rsp_empty",
                                ), "homeBannerReQuestError"
                            )
                        }
                        val newItemData = resp?.category_games
                        // sortedBy places false before true, so sections whose category id is 32
                        // come first; the sort is stable, so the rest keep response order.
                        // Example: ids 5, 32, 7 become 32, 5, 7.
                        if (newItemData != null) {
                            // 分类 32 排在最前
                            newItemData.sortedBy { it.category?.id != 32 }.forEach {
                                // Category sections pass null for the game list and carry the
                                // category data in the third argument.
                                val homeItem = HomeSection(SECTION_TYPE_CAT, null, it)
                                homeTagItem.add(homeItem)
                            }
                        }

                    FastFunLogger.info("CatViewModel", "getHomeGames success:" +
                            " banner=${resp?.recommend_games?.size ?: 0}," +
                            " categories=${resp?.category_games?.size ?: 0}," +
                            " totalItems=${homeTagItem.size}")

                        // Success is posted even when both parts are null, in which case the list
                        // is empty.
                        homeEvent.postValue(LoadResult.RefreshSuccess(homeTagItem))

            } catch (ex: Throwable) {
                FastFunLogger.errorWithThrowable(TAG, "getHomeGames exception ", ex)
                homeEvent.postValue(LoadResult.RefreshError(-1))
            }
        }
    }


    companion object {
        private const val TAG = "CatViewModel"
        /**
         * Page size for both paged lists; the hasMore checks multiply page numbers by it.
         */
        private const val PAGER_SIZE = 15L

        // 广告次数缓存的 key
        private const val SP_KEY_HOT_GAME = "SP_HOT_GAME"
        /**
         * Separate AdCache keys keep the ad counts for hot, category and home apart.
         */
        private const val SP_KEY_CAT_GAME = "SP_CAT_GAME"
        private const val SP_KEY_HOME = "SP_HOME"

        // 列表条目类型
        private const val ITEM_TYPE = 0
        /**
         * Detail lists use ITEM_TYPE_RECOMMEND for similar games, while the hot list uses the
         * ranking types for its top three.
         */
        private const val ITEM_TYPE_RECOMMEND = 1
        private const val ITEM_TYPE_HOT_TOP_1 = 1
        private const val ITEM_TYPE_HOT_TOP_2 = 2
        private const val ITEM_TYPE_HOT_TOP_3 = 3
        /**
         * List ad placeholders use 200 as their item type, and banner ad slots set 100 in
         * Game.adType.
         */
        private const val ITEM_TYPE_AD_SUCCESS = 200
        private const val ITEM_TYPE_BANNER_AD = 100

        // 首页分区类型
        private const val SECTION_TYPE_BANNER = 0
        /**
         * Section types for home items: 0 marks the banner section and 1 marks a category section.
         */
        private const val SECTION_TYPE_CAT = 1
    }
}
