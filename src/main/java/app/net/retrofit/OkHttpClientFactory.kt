/*
 * Turns the builder's settings into an OkHttpClient. It first adds the custom interceptors, then
 * optional body logging, the disk cache with its offline interceptor, and the persistent cookie
 * jar. After those it sets the timeouts and an HTTP proxy. All of this is set up in the
 * constructor, and build() only finishes the client.
 */
package app.net.retrofit

import app.cache.cookie.PersistentCookieJar
import app.cache.interceptor.OfflineCacheInterceptor
import app.device.probe.AppContextHolder
import app.log.withTag
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import java.io.File
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * OkHttp 客户端创建工厂
 */
internal class OkHttpClientFactory constructor(config: ApiClient.ApiClientBuilder) {

    /* Builder */
    private val clientBuilder: OkHttpClient.Builder

    init {
        clientBuilder = OkHttpClient.Builder()
        configure(config)
    }

    private fun configure(config: ApiClient.ApiClientBuilder) {
        //添加自定义拦截器
        for (interceptor in config.interceptors) {
            // Application interceptors run in the order they are added. Custom ones therefore
            // change the request before the logger sees it, and see the response after it is
            // logged.
            clientBuilder.addInterceptor(interceptor)
        }

        //开启日志时打印日志
        if (config.loggingEnabled) {
            val loggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    var message = message
                    // A 2,000-character line containing U+FFFD is logged as its first 500
                    // characters. A 2,000-character line without it is logged in full.
                    if (message.length > 500 && message.contains("\uFFFD")) { //丢弃非法分块编码, 导致打印日志截断
                        message = message.substring(0, 500)
                    }

                    withTag("LoggingInterceptor").log(message)
                }
            })
            // BODY logs request and response lines, headers and full bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY)
            clientBuilder.addInterceptor(loggingInterceptor)
        }

        //缓存, 同时添加为应用拦截器和网络拦截器
        if (config.diskCacheEnabled) {
            var httpCache = Cache(File(config.userAgent), config.cacheSize)
            val interceptor = OfflineCacheInterceptor()
            clientBuilder.cache(httpCache)
            clientBuilder.addInterceptor(interceptor)
            // The same instance is registered at both levels, so it runs once around the whole
            // call and again around each network request.
            clientBuilder.addNetworkInterceptor(interceptor)
        }

        if (config.debugInterceptorEnabled) {
            clientBuilder.cookieJar(PersistentCookieJar(AppContextHolder.getAppContext()))
        }

        //超时
        clientBuilder.connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
        clientBuilder.readTimeout(config.readTimeout, TimeUnit.SECONDS)
        clientBuilder.writeTimeout(config.writeTimeout, TimeUnit.SECONDS)

        val proxyAddress = config.proxy

        if (proxyAddress != null) {
            // Only HTTP-type proxies are built, from the host and port that ProxyAddress exposes.
            clientBuilder.proxy(Proxy(Proxy.Type.HTTP, InetSocketAddress(proxyAddress.host(), proxyAddress.port())))
        }
    }

    fun build(): OkHttpClient {
        return clientBuilder.build()
    }
}
