/*
 * Configures Glide for the app. Image URLs are fetched through an OkHttp client from
 * HttpClientHolder, decoded images are kept in a 20 MiB in-memory LRU cache, and files are kept in
 * a 100 MiB disk cache in internal storage.
 */
package com.app.hero.ui.utils.glide

import android.content.Context
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.Registry
import app.image.HttpClientHolder
import java.io.InputStream
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.model.GlideUrl

class HeroAppGlideModule : AppGlideModule() {

    companion object {

        private const val memCacheSize: Int = 20 * 1024 * 1024;       //20M
        private const val diskCacheSize: Int = 100 * 1024 * 1024;     //100M
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // Load image models through the OkHttp-backed loader
        val httpClient = HttpClientHolder.createHttpClient()
        // Replacing rather than appending makes this loader the one used for GlideUrl to
        // InputStream.
        registry.replace(
            GlideUrl::class.java, InputStream::class.java,
            OkHttpUrlLoader.Factory(httpClient)
        )
    }

    //Load config
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setMemoryCache(LruResourceCache(memCacheSize.toLong())).setDiskCache(InternalCacheDiskCacheFactory(context, diskCacheSize.toLong()))
        builder.setLogLevel(5)
    }

    /**
     * Returning false stops Glide from looking for modules declared in the manifest.
     */
    override fun isManifestParsingEnabled(): Boolean {
        return false
    }


}
