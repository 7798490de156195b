/*
 * Builds one configured Retrofit instance and hands out service proxies from it. Constructing
 * ApiClient creates its ApiClientBuilder with defaults and immediately calls build(). build()
 * fills in default converters and call adapter when the lists are empty. It then calls
 * initHttpClient, which passes the builder to OkHttpClientFactory and hands the resulting
 * OkHttpClient to RetrofitFactory. Setters called after construction change nothing until build()
 * runs again. Each later build replaces the stored Retrofit with a new one made from the current
 * settings.
 */
package app.net.retrofit

import androidx.annotation.CheckResult
import app.device.probe.AppContextHolder
import com.kk.framework.thirdparty.gson.GsonProvider
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.CallAdapter
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 初始化通用的HTTP 客户端
 */
class ApiClient private constructor() {

    /* Builder */
    val config: ApiClientBuilder
    /* Retrofit */
    private lateinit var retrofit: Retrofit

    /* Builder */
    class ApiClientBuilder constructor(client: ApiClient) {

        /* 所属的HTTP 客户端 */
        private val owner: ApiClient
        /**
         * Api root地址
         */
        var baseUrl: String
            private set
        /**
         * 消息转换器
         */
        val converterFactories: MutableList<Converter.Factory>
        /**
         * 响应式适配器
         */
        val callAdapterFactories: MutableList<CallAdapter.Factory>
        /**
         * Every entry is added to OkHttp as an application interceptor, in list order, ahead of
         * the logging and cache interceptors. Adding the same interceptor twice registers it
         * twice.
         */
        val interceptors: MutableList<Interceptor>
        /**
         * 缓存目录
         */
        var userAgent: String
            /**
             * Despite its name, this holds the cache directory path and is used as the directory
             * of OkHttp's disk Cache when diskCacheEnabled is set.
             */
            private set
        /**
         * 缓存大小
         */
        var cacheSize: Long
            private set
        /**
         * The three timeouts are read as seconds by OkHttpClientFactory, so the default of 6 gives
         * 6 seconds each for connect, read and write.
         */
        var connectTimeout: Long
            private set
        var readTimeout: Long
            private set
        var writeTimeout: Long
            private set
        var loggingEnabled: Boolean = false
            private set
        var diskCacheEnabled: Boolean = false
            private set
        var debugInterceptorEnabled: Boolean = false
            private set

        /**
         * 代理
         */
        var proxy: ProxyAddress? = null
            /**
             * Null leaves OkHttp with no explicit proxy; only useDefaultProxy sets it.
             */
            private set

        /**
         * Api root地址
         */
        @CheckResult
        fun setBaseUrl(baseUrl: String): ApiClientBuilder {
            // Retrofit rejects a base URL whose path does not end in "/", and it does so when the
            // next build() runs, not here.
            this.baseUrl = baseUrl

            return this
        }

        @CheckResult
        fun setWriteTimeout(timeout: Long): ApiClientBuilder {
            writeTimeout = timeout

            return this
        }

        @CheckResult
        fun setReadTimeout(timeout: Long): ApiClientBuilder {
            readTimeout = timeout

            return this
        }

        @CheckResult
        fun setConnectTimeout(timeout: Long): ApiClientBuilder {
            connectTimeout = timeout

            return this
        }

        @CheckResult
        fun setLoggingEnabled(enabled: Boolean): ApiClientBuilder {
            loggingEnabled = enabled

            return this
        }

        /**
         * 使用默认代理
         */
        @CheckResult
        fun useDefaultProxy(): ApiClientBuilder {
            // Replaces any proxy already set, with no way to clear it back to null.
            proxy = ProxyFactory.defaultProxy()

            return this
        }

        /**
         * Adds the HTTP disk cache and the offline cache interceptor.
         */
        @CheckResult
        fun setDiskCacheEnabled(enabled: Boolean): ApiClientBuilder {
            diskCacheEnabled = enabled

            return this
        }

        /**
         * Adds the persistent cookie jar.
         */
        @CheckResult
        fun setDebugInterceptorEnabled(enabled: Boolean): ApiClientBuilder {
            debugInterceptorEnabled = enabled

            return this
        }

        @CheckResult
        fun addInterceptor(interceptor: Interceptor): ApiClientBuilder {
            interceptors.add(interceptor)

            return this
        }

        /**
         * 初始化OkHttpClient和Retrofit
         *
         * @return 初始化完成的HTTP 客户端
         */
        fun build(): ApiClient {
            //如果未指定消息转换器, 默认使用Gson和Scalars转换器
            if (converterFactories.isEmpty()) {
                // Defaults are added only when the list is empty, so any supplied converter
                // replaces both, and a second build adds nothing. Scalars comes first: Gson
                // takes every type, so after it Scalars would never see a String.
                converterFactories.add(ScalarsConverterFactory.create())
                converterFactories.add(GsonConverterFactory.create(GsonProvider.createGson()))
            }
            //如果未指定CallAdapterFactory, 默认使用RxJava2的CallAdapterFactory
            if (callAdapterFactories.isEmpty()) {
                callAdapterFactories.add(RxJava2CallAdapterFactory.create())
            }

            //创建OkHttpClient和Retrofit
            owner.initHttpClient()
            return owner
        }

        init {
            this.owner = client
            baseUrl = "https://www.base-url.com/"
            converterFactories = ArrayList()
            callAdapterFactories = ArrayList()
            interceptors = ArrayList()
            userAgent = AppContextHolder.getCacheDirPath() //默认缓存目录
            // 100 * 1024 * 1024 = 104,857,600 bytes; the Long operand makes the whole product a
            // Long.
            cacheSize = 100 * 1024 * 1024.toLong() //100 MB
            connectTimeout = 6
            readTimeout = 6
            writeTimeout = 6
        }
    }

    /* Builder 初始化完成, 创建OkHttpClient */
    private fun initHttpClient(): ApiClient {
        // The factory reads every setting from config at this moment, so later changes need
        // another build().
        val client = OkHttpClientFactory(config)
            .build()
        return initRetrofit(client)
    }

    /* OkHttpClient 创建完成, 创建Retrofit */
    private fun initRetrofit(client: OkHttpClient): ApiClient {
        val factory = RetrofitFactory(config)
        retrofit = factory.create(client)
        return this
    }

    /**
     * 为接口类创建动态代理实例
     */
    fun <T> createService(service: Class<T>): T {
        // The init block always runs build() before a caller can hold this object, so retrofit is
        // assigned by the time this runs.
        return retrofit.create(service)
    }

    /**
     * The companion is named ApiClientFactory, and `factory` returns the companion itself. Each
     * create() call returns a new, independently built client, not a shared one.
     */
    companion object ApiClientFactory {

        fun create(): ApiClient {
            return ApiClient()
        }

        /**
         * `ApiClient.factory.create()`
         */
        val factory: ApiClientFactory
            get() = this
    }

    init {
        // config must be assigned before build(), because initHttpClient and initRetrofit read it
        // back through this same instance.
        config = ApiClientBuilder(this)
        config.build()
    }
}
