package com.game.fastfun.http

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit instance (Gson converter). Every request URL, Rapi's absolute ones included,
 * goes through LocalHosts.url, so the placeholder hosts reach this machine's stand-ins when the
 * setting is on.
 */
object Rf {
    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            chain.proceed(request.newBuilder().url(LocalHosts.url(request.url.toString())).build())
        }.build()
        Retrofit.Builder()
            .baseUrl(LocalHosts.url("https://service.example/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @JvmStatic
    fun getInstance(): Retrofit = retrofit
}
