/*
 * Lets Glide fetch GlideUrl models over OkHttp rather than its built-in URL fetcher. Glide asks
 * Factory for a loader, and the loader builds one OkHttpStreamFetcher per request. Every fetcher
 * shares the Call.Factory passed in, so interceptors on that client run for every image.
 */
package com.kk.framework.thirdparty.glide.okhttp

import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import okhttp3.Call
import java.io.InputStream

/**---------------------------------------------------
 * description 配置 GlideUrl 替换掉原来的 HttpUrlFetcher
 * 类似的有 okhttp3.Call.Factory OkHttpClient
 *
 *---------------------------------------------------*/
class OkHttpUrlLoader(client: Call.Factory) : ModelLoader<GlideUrl, InputStream> {
    private val client: Call.Factory

    init {
        this.client = client
    }

    override fun buildLoadData(model: GlideUrl, width: Int, height: Int, options: Options): ModelLoader.LoadData<InputStream> {
        // The GlideUrl itself is the cache key, so width, height and options do not affect which
        // image is loaded.
        return ModelLoader.LoadData(model, OkHttpStreamFetcher(client, model))
    }

    /**
     * Claims every GlideUrl, so no other loader for this model type is needed.
     */
    override fun handles(glideUrl: GlideUrl): Boolean {
        return true
    }

    /**
     * Factory
     */
    internal class Factory(client: Call.Factory) : ModelLoaderFactory<GlideUrl, InputStream> {
        private val client: Call.Factory

        init {
            this.client = client
        }

        /**
         * Each loader it builds shares this factory's client rather than creating its own.
         */
        override fun build(multiModelLoaderFactory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return OkHttpUrlLoader(client)
        }

        /**
         * The client is supplied from outside, so there is nothing here to close.
         */
        override fun teardown() {
            // Do nothing.
        }
    }
}
