/*
 * Builds the JSON request bodies that GameApi posts. Each body starts from a new object of app,
 * language, device and advertising identifiers read at call time. It then gets request-specific
 * keys for paging, category, ordering or game id and is serialized as application/json. The class
 * keeps no state, so any instance gives the same result.
 */
package com.game.fastfun.http.game

import app.track.util.AdvertisingIdProvider
import app.track.util.SystemUtil
import com.game.fastfun.FastFunApp
import com.game.fastfun.utils.AppContextHolder
import com.game.fastfun.utils.DevicePrefs
import com.game.fastfun.utils.PackageUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class Params {
    /**
     * Category body: e.g. (1, 20, 5, 1) yields page_index 1, page_size 20, categoryid 5 and
     * order_by "players"; with orderBy 0 the order_by key is absent.
     */
    suspend fun getRequestBody(page: Long, pageSize: Long, categoryId: Int, orderBy: Int = 0) : RequestBody {
        val jsonObject = getCommonReqBody().also {
            it.put("page_index", page)
            it.put("page_size", pageSize)
            it.put("categoryid", categoryId)
            if (orderBy == 1) it.put("order_by", "players")
        }
        // With no charset in the media type, OkHttp encodes the JSON text as UTF-8.
        val mediaType = "application/json".toMediaTypeOrNull()
        return jsonObject.toString().toRequestBody(mediaType)
    }

    /**
     * Hot-list body: the same paging keys without categoryid or order_by.
     */
    suspend fun getRequestBody(page: Long, pageSize: Long) : RequestBody {
        val jsonObject = getCommonReqBody().also {
            it.put("page_index", page)
            it.put("page_size", pageSize)
        }
        val mediaType = "application/json".toMediaTypeOrNull()
        return jsonObject.toString().toRequestBody(mediaType)
    }

    /**
     * lang and lang2 receive the same value; os_version is sent as a string while need_https is
     * the number 1.
     */
    private fun getBasicReqJson() : JSONObject {
        return JSONObject().also {
            it.put("channel", FastFunApp.getAppChannel()) // 渠道号
            it.put("client_type", "app")
            it.put("lang", PackageUtil.getLanguage(AppContextHolder.appContext))			//语言
            it.put("lang2", PackageUtil.getLanguage(AppContextHolder.appContext))			// 第二语言
            it.put("need_https", 1)			// 需要https图片
            it.put("mode", "release")		// 发布模式
            it.put("client_id", DevicePrefs.getDeviceUuid(AppContextHolder.appContext))		// 应用端ID
            it.put("dev_brand", SystemUtil.getBrand())		// 设备品牌
            it.put("dev_model", SystemUtil.getModel())		// 设备型号
            it.put("dev_id", AdvertisingIdProvider.getDeviceId(AppContextHolder.appContext))				// 设备ID
            it.put("os_version", SystemUtil.getSdkVersion().toString())		// 安卓api
            it.put("os_display", SystemUtil.getReleaseVersion())		// 安卓系统版本
            it.put("app_bundle", AppContextHolder.appContext.packageName)		// 包名
            it.put("app_aid", AdvertisingIdProvider.getAdvertisingId(AppContextHolder.appContext))		// 谷歌广告id
            it.put("app_vc", SystemUtil.getVersionCode(AppContextHolder.appContext))		// 应用程序版本号
            it.put("app_vn", SystemUtil.getVersionName(AppContextHolder.appContext))		// 应用程序版本名称
        }
    }
    /**
     * Returns the basic object unchanged, so getBasicReqBody and getCommonReq produce identical
     * bodies.
     */
    private fun getCommonReqBody() : JSONObject {
        return getBasicReqJson()
    }

    suspend fun getBasicReqBody(): RequestBody {
        val jsonObject = getBasicReqJson()
        val mediaType = "application/json".toMediaTypeOrNull()
        return jsonObject.toString().toRequestBody(mediaType)
    }
    suspend fun getCommonReq(): RequestBody {
        val jsonObject = getCommonReqBody()
        val mediaType = "application/json".toMediaTypeOrNull()
        return jsonObject.toString().toRequestBody(mediaType)
    }

    /**
     * gameid is added as given, with no check for an empty id.
     */
    suspend fun getGameInfoReq(gameid : String): RequestBody {
        val jsonObject = getCommonReqBody().also {
            it.put("gameid", gameid)
        }
        val mediaType = "application/json".toMediaTypeOrNull()
        return jsonObject.toString().toRequestBody(mediaType)
    }
}
