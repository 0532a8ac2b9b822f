package com.game.fastfun

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.module.GlideModule
import com.game.fastfun.http.LocalHosts
import java.io.InputStream

/**
 * 自定义AppGlideModule
 * Named in the manifest (meta-data value "GlideModule"), so Glide applies it with no generated code. Image URLs
 * go through LocalHosts, the setting that points the placeholder hosts at this machine's stand-ins.
 */
class MyAppGlideModule : AppGlideModule(), GlideModule {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(String::class.java, InputStream::class.java, object : ModelLoaderFactory<String, InputStream> {
            override fun build(factory: MultiModelLoaderFactory): ModelLoader<String, InputStream> {
                val urls = factory.build(GlideUrl::class.java, InputStream::class.java)
                return object : ModelLoader<String, InputStream> {
                    override fun buildLoadData(model: String, width: Int, height: Int, options: Options) =
                        urls.buildLoadData(GlideUrl(LocalHosts.url(model)), width, height, options)

                    override fun handles(model: String) = LocalHosts.url(model) != model
                }
            }

            override fun teardown() {}
        })
    }
}
