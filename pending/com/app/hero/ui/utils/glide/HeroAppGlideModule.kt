package com.app.hero.ui.utils.glide

import android.content.Context
import c9.a_2
import com.bumptech.glide.c_2
import com.bumptech.glide.d_2
import com.bumptech.glide.integration.okhttp3.b_2
import com.bumptech.glide.j_2
import app.image.HttpClientHolder
import java.io.InputStream
import r8.f_2
import r8.g_2
import t8.h_2

class HeroAppGlideModule : a_2() {

    companion object {

        /**
         * 20 * 1024 * 1024 = 20,971,520 bytes.
         */
        private const val memCacheSize: Int = 20 * 1024 * 1024;       //20M
        /**
         * 100 * 1024 * 1024 = 104,857,600 bytes.
         */
        private const val diskCacheSize: Int = 100 * 1024 * 1024;     //100M
    }

    override fun a(context: Context, glide: c_2, registry: j_2) {
        // Load image models through the OkHttp-backed loader
        val httpClient = HttpClientHolder.createHttpClient()
        registry.r(
            h_2::class.java, InputStream::class.java,
            b_2.a_2(httpClient)
        )
    }

    //Load config
    override fun b(context: Context, builder: d_2) {
        builder.d(g_2(memCacheSize)).b(f_2(context, diskCacheSize))
        builder.c(5)
    }

    override fun c(): Boolean {
        return false
    }


}
