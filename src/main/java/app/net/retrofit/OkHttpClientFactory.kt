package app.net.retrofit

import app.cache.cookie.PersistentCookieJar
import app.cache.interceptor.OfflineCacheInterceptor
import app.device.probe.AppContextHolder
import app.log.withTag
import g.c0
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * OkHttp 客户端创建工厂
 */
internal class OkHttpClientFactory constructor(config: ApiClient.ApiClientBuilder) {

    /* Builder */
    private val clientBuilder: c0.a

    /**
     * Configuration runs once, at construction; later changes to the builder config are not picked
     * up by this instance.
     */
    init {
        clientBuilder = c0.a()
        configure(config)
    }

    private fun configure(config: ApiClient.ApiClientBuilder) {
        //添加自定义拦截器
        for (interceptor in config.interceptors) {
            // Custom interceptors go in first, in list order, ahead of the logging and cache
            // interceptors.
            clientBuilder.a(interceptor)
        }

        //开启日志时打印日志
        if (config.loggingEnabled) {
            val loggingInterceptor = g.l0.a(object : g.l0.a.b_2 {
                override fun log(message: String) {
                    var message = message
                    // Only lines over 500 characters that contain U+FFFD are cut; an 800-character
                    // line with one keeps its first 500 characters.
                    if (message.length > 500 && message.contains("\uFFFD")) { //丢弃非法分块编码, 导致打印日志截断
                        message = message.substring(0, 500)
                    }

                    withTag("LoggingInterceptor").log(message)
                }
            })
            loggingInterceptor.d(g.l0.a.a_2.BODY)
            clientBuilder.a(loggingInterceptor)
        }

        //缓存, 同时添加为应用拦截器和网络拦截器
        if (config.diskCacheEnabled) {
            // userAgent is used as the cache directory; by default it holds the app cache path,
            // with a 100 MB limit.
            var httpCache = g.d_2(File(config.userAgent), config.cacheSize)
            val interceptor = OfflineCacheInterceptor()
            clientBuilder.d(httpCache)
            // One OfflineCacheInterceptor instance is registered twice, so any state it keeps is
            // shared by both.
            clientBuilder.a(interceptor)
            clientBuilder.b(interceptor)
        }

        if (config.debugInterceptorEnabled) {
            clientBuilder.f(PersistentCookieJar(AppContextHolder.getAppContext()))
        }

        //超时
        clientBuilder.K(config.connectTimeout, TimeUnit.SECONDS)
        clientBuilder.M(config.readTimeout, TimeUnit.SECONDS)
        clientBuilder.e(config.writeTimeout, TimeUnit.SECONDS)

        val proxyAddress = config.proxy

        // The proxy is applied only after useDefaultProxy was called.
        if (proxyAddress != null) {
            clientBuilder.L(proxyAddress.host(), proxyAddress.port())
        }
    }

    fun build(): c0 {
        return clientBuilder.c()
    }
}
