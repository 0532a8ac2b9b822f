/*
 * Declares the Retrofit endpoints of the game service. Each method POSTs an OkHttp RequestBody and
 * returns a Call that has not run yet, which the caller must execute or enqueue.
 */
package com.game.fastfun.http

import com.game.fastfun.http.game.CatLabelResp
import com.game.fastfun.http.game.GameDetailResp
import com.game.fastfun.http.game.GameResp
import com.game.fastfun.http.game.HomeResp
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface Rapi {

    @POST("https://service.example/h5games/api/getgamesuit/v1")
    fun getGameDetail(@Body rbody: RequestBody?): Call<GameDetailResp?>?

    @POST("https://service.example/h5games/api/getcategories/v1")
    fun getCatList(@Body rbody: RequestBody?): Call<CatLabelResp?>?

    @POST("https://service.example/h5games/api/getcategorygames/v1")
    fun getCatGames(@Body rbody: RequestBody?): Call<GameResp?>?

    @POST("https://service.example/h5games/api/getpopulargames/v1")
    fun getHotGames(@Body rbody: RequestBody?): Call<GameResp?>?

    @POST("https://service.example/h5games/api/gethomegames/v1")
    fun getHomeGames(@Body rbody: RequestBody?): Call<HomeResp?>?
}
