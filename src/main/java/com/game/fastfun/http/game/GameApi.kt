/*
 * Fetches home, hot-list, category, category-label and game-detail data for the app. Each method
 * takes the same path: Params builds a JSON body, Rf.getInstance() supplies a Rapi implementation,
 * and the call is executed and its response awaited. A response with an unsuccessful status is
 * logged, reported to Tracker under a method-specific event and turned into a FastFunException
 * with code -1. Otherwise a success event is sent and the data field of the body is returned. The
 * methods share no state beyond TAG, so they need no particular call order.
 */
package com.game.fastfun.http.game

import analytics.Tracker
import com.game.fastfun.base.FastFunException
import com.game.fastfun.http.Rapi
import com.game.fastfun.http.Rf
import com.game.fastfun.utils.FastFunLogger

class GameApi() {
    /**
     * suspending, it can sleep
     * called by 1. coroutine 2. other suspending funcs
     */
    suspend fun getHomeGames(): HomeResp.Result? {
        FastFunLogger.debug(TAG, "getHomeGames call")
        val bodyBuilder = Params()
        val request = bodyBuilder.getCommonReq()
        val rf = Rf.getInstance()
        val rapi = rf.create(Rapi::class.java)
        val response = rapi.getHomeGames(request)!!.execute()
        // Only the HTTP status is checked here. The body's code, msg and reason are not, and a
        // missing body or missing data yields null rather than an exception.
        if (!response.isSuccessful) {
            FastFunLogger.error(TAG, "getHomeGames error, ${response.code()}")
            Tracker.trackWithParams(mapOf("type" to "rsp_error", "code" to response.code().toString()), "homeBannerReQuestError")
            Tracker.trackWithParams(mapOf("type" to "rsp_error", "code" to response.code().toString()), "homeCatGameReQuestError")
            // Code -1 is used for every HTTP failure in this class, and the status goes only into
            // the message: e.g. a 503 produces "getHomeGames 503".
            throw FastFunException(-1, "getHomeGames " + response.code())
        }
        FastFunLogger.debug(TAG, "getHomeGames success")
        Tracker.track("homeBannerReqSuccess")
        Tracker.track("homeCatGameReqSuccess")
        val resp = response.body()
        return resp?.data
    }

    /**
     * page and pageSize are sent unchanged as page_index and page_size with no category, through
     * the two-argument Params overload.
     */
    suspend fun getHotGames(page: Long, pageSize: Long): GameResp.Result? {
        FastFunLogger.debug(TAG, "getHotGames call page:${page}, pageSize:${pageSize}")
        val bodyBuilder = Params()
        val request = bodyBuilder.getRequestBody(page, pageSize)
        val rf = Rf.getInstance()
        val rapi = rf.create(Rapi::class.java)
        val response = rapi.getHotGames(request)!!.execute()
        if (!response.isSuccessful) {
            FastFunLogger.error(TAG, "getHotGames error, ${response.code()}")
            Tracker.trackWithParams(mapOf("type" to "rsp_error", "code" to response.code().toString(), "page" to page.toString()), "hotReqFail")
            throw FastFunException(-1, "getHotGames " + response.code())
        }
        FastFunLogger.debug(TAG, "getHotGames success")
        Tracker.trackWithParams(mapOf("page" to page.toString()), "hotReqSuccess")
        val resp = response.body()
        return resp?.data
    }


    /**
     * orderBy defaults to 0, and Params adds order_by only when it equals 1, so any other value,
     * such as 2, sends no ordering key.
     */
    suspend fun getCatGames(page: Long, pageSize: Long, catId: Int, orderBy: Int = 0): GameResp.Result? {
        FastFunLogger.debug(TAG, "getCatGames call page:${page}, pageSize:${pageSize}, catId:${catId}, orderBy:$orderBy")
        val bodyBuilder = Params()
        val requestBody = bodyBuilder.getRequestBody(page, pageSize, catId, orderBy)
        val rf = Rf.getInstance()
        val rapi = rf.create(Rapi::class.java)
        val response = rapi.getCatGames(requestBody)!!.execute()
        if (!response.isSuccessful) {
            FastFunLogger.error(TAG, "getCatGames error, ${response.code()}")
            Tracker.trackWithParams(mapOf("type" to "rsp_error", "code" to response.code().toString(), "page" to page.toString()), "catReqError")
            throw FastFunException(-1, "getCatGames " + response.code())
        }
        FastFunLogger.debug(TAG, "getCatGames success")
        Tracker.trackWithParams(mapOf("page" to page.toString()), "catReqSuccess")
        val resp = response.body()
        return resp?.data
    }

    /**
     * Log text and events use the catList name, matching the Rapi method getCatList; the body
     * holds only the common fields.
     */
    suspend fun getCatLabels(): CatLabelResp.Result? {
        FastFunLogger.debug(TAG, "getCatLists call ")
        val bodyBuilder = Params()
        val request = bodyBuilder.getCommonReq()
        val rf = Rf.getInstance()
        val rapi = rf.create(Rapi::class.java)
        val response = rapi.getCatList(request)!!.execute()
        if (!response.isSuccessful) {
            FastFunLogger.error(TAG, "getCatLists error, ${response.code()}")
            Tracker.trackWithParams(mapOf("type" to "rsp_error", "code" to response.code().toString()), "catListReqFail")
            throw FastFunException(-1, "getCatLists " + response.code())
        }
        FastFunLogger.debug(TAG, "getCatLists success")
        Tracker.track("catListReqSuccess")
        val resp = response.body()
        return resp?.data
    }

    /**
     * gameId is sent as gameid and attached as id to both the success and error events; the result
     * holds the game and its similar_games.
     */
    suspend fun getGameDetail(gameId: String): GameDetailResp.Result? {
        FastFunLogger.debug(TAG, "getGameDetail call gameId:${gameId}")
        val bodyBuilder = Params()
        val request = bodyBuilder.getGameInfoReq(gameId)
        val rf = Rf.getInstance()
        val rapi = rf.create(Rapi::class.java)
        val response = rapi.getGameDetail(request)!!.execute()
        if (!response.isSuccessful) {
            FastFunLogger.error(TAG, "getGameDetail error, ${response.code()}")
            Tracker.trackWithParams(mapOf("type" to "rsp_error", "code" to response.code().toString(), "id" to gameId), "detailsEnterReqError")
            throw FastFunException(-1, "getGameDetail " + response.code())
        }
        FastFunLogger.debug(TAG, "getGameDetail success")
        Tracker.trackWithParams(mapOf("id" to gameId), "detailsEnterReqSuccess")
        val resp = response.body()
        return resp?.data
    }

    companion object {
        private const val TAG = "GameApi"
    }
}
