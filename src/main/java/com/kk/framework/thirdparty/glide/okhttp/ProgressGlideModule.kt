/*
 * Replaces Glide's URL loading with an OkHttp client whose interceptor reports download progress.
 * The interceptor holds a fixed delegating listener, and each callback is passed to whatever
 * listener is stored in the companion at that moment. This is why setProgressListener works before
 * or after Glide sets up.
 */
package com.kk.framework.thirdparty.glide.okhttp

import android.content.Context
import app.imageloader.progress.ProgressListener
import app.cache.interceptor.ProgressInterceptor
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.LibraryGlideModule
import okhttp3.OkHttpClient
import java.io.InputStream

/**---------------------------------------------------
 * 注册带下载进度拦截器的 OkHttp 图片加载
 *---------------------------------------------------*/
@GlideModule
class ProgressGlideModule : LibraryGlideModule() {
    private val progressListener: ProgressListener

    init {
        progressListener = DelegatingProgressListener()
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        super.registerComponents(context, glide, registry)
        // A new client is built for each registration, with the progress interceptor added.
        val builder = OkHttpClient().newBuilder()
        builder.addInterceptor(ProgressInterceptor(progressListener))
        val okHttpClient = builder.build()
        // Replace removes any loaders already registered for GlideUrl to InputStream, so only
        // OkHttpUrlLoader handles them.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(okHttpClient))
    }


    private class DelegatingProgressListener : ProgressListener {
        override fun onProgress(url: String, bytesRead: Long, totalBytes: Long, isDone: Boolean) {
            // The shared listener is read at each callback; while it is null, progress events are
            // dropped.
            sharedProgressListener?.onProgress(url, bytesRead, totalBytes, isDone)
        }
    }

    companion object {
        /**
         * A single process-wide slot, shared by every instance of this module.
         */
        private var sharedProgressListener: ProgressListener? = null

        fun setProgressListener(listener: ProgressListener?) {
            sharedProgressListener = listener
        }
    }
}
