package app.cache.interceptor

import android.annotation.SuppressLint

import app.device.probe.AppContextHolder
import app.device.probe.NetworkUtils

import g.e_2
import g.g0
import g.z

import java.io.IOException

/**
 * 网络拦截器
 * 只要有网络，就从网络获取数据，并在请求设置了Cache-Control时用它替换响应头部的Cache-Control字段
 * 没有网络，就从缓存读取，并设置缓存有效期是1天。
 */
class OfflineCacheInterceptor : z {
    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        var result = false
        try {
            // Any exception from the connectivity check counts as offline, so the request is sent
            // to the cache instead.
            result = NetworkUtils.isNetworkConnected(AppContextHolder.getAppContext())
        } catch (e: Exception) {
            /* no-op */
        }
        return result
    }

    // Intercepts the call and rewrites the caching headers of the response.
    @Throws(IOException::class)
    override fun a(chain: z.a): g0 {
        val request = chain.request()
        if (isNetworkAvailable()) {
            val response = chain.a(request)
            val cacheControl = request.b().toString()
            if (cacheControl.isNotEmpty()) {
                return response.B()
                    .j("Cache-Control", cacheControl)
                    .r("Pragma")
                    .c()
            }
            return response
        } else {
            // 从缓存获取
            val cacheRequest = request.i()
                .c(e_2.n)
                .b()
            val response = chain.a(cacheRequest)

            // set cache times is 24 hour
            return response.B()
                .j("Cache-Control", "public, only-if-cached, max-stale=$SPAN")
                .r("Pragma")
                .c()
        }
    }

    companion object {
        /**
         * 24 * 60 * 60 = 86400 seconds, one day.
         */
        private const val SPAN = (24 * 60 * 60).toLong()
    }
}
