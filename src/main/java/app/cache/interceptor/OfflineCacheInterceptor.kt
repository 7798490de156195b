package app.cache.interceptor

import android.annotation.SuppressLint

import app.device.probe.AppContextHolder
import app.device.probe.NetworkUtils

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

/**
 * 网络拦截器
 * 只要有网络，就从网络获取数据，并在请求设置了Cache-Control时用它替换响应头部的Cache-Control字段
 * 没有网络，就从缓存读取，并设置缓存有效期是1天。
 */
class OfflineCacheInterceptor : Interceptor {
    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        var result = false
        try {
            // Any exception from the connectivity check counts as offline.
            result = NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())
        } catch (e: Exception) {
            /* no-op */
        }
        return result
    }

    // Intercepts the call and rewrites the caching headers of the response.
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (isNetworkAvailable()) {
            val response = chain.proceed(request)
            val cacheControl = request.cacheControl.toString()
            // CacheControl.toString() returns an empty string when the request has no directives,
            // so the response is then left unchanged.
            if (cacheControl.isNotEmpty()) {
                return response.newBuilder()
                    .header("Cache-Control", cacheControl)
                    .removeHeader("Pragma")
                    .build()
            }
            return response
        } else {
            // 从缓存获取
            val cacheRequest = request.newBuilder()
                .cacheControl(CacheControl.FORCE_CACHE)
                .build()
            // If the cache cannot answer, OkHttp returns a 504 response, which still gets the
            // headers below.
            val response = chain.proceed(cacheRequest)

            // set cache times is 24 hour
            return response.newBuilder()
                .header("Cache-Control", "public, only-if-cached, max-stale=$SPAN")
                .removeHeader("Pragma")
                .build()
        }
    }

    companion object {
        /**
         * 24 * 60 * 60 = 86400 seconds, used as max-stale.
         */
        private const val SPAN = (24 * 60 * 60).toLong()
    }
}
