/*
 * Builds a Retrofit from the builder's base URL, converter factories and call adapter factories,
 * in list order, and then attaches the given OkHttpClient.
 */
package app.net.retrofit

import okhttp3.OkHttpClient
import retrofit2.Retrofit

/**
 * Retrofit 实例创建工厂
 */
internal class RetrofitFactory constructor(config: ApiClient.ApiClientBuilder) {

    /* Builder */
    private val builder: Retrofit.Builder

    init {
        builder = Retrofit.Builder()
        configure(config)
    }

    private fun configure(config: ApiClient.ApiClientBuilder) {
        // Retrofit checks the base URL here, so an invalid one fails while RetrofitFactory is
        // being constructed.
        builder.baseUrl(config.baseUrl)

        //添加消息转换器
        for (factory in config.converterFactories) {
            builder.addConverterFactory(factory)
        }
        //添加CallAdapter转换器
        for (factory in config.callAdapterFactories) {
            builder.addCallAdapterFactory(factory)
        }
    }

    /**
     * The client is set last, so the Retrofit built here sends every request through that
     * OkHttpClient.
     */
    fun create(client: OkHttpClient): Retrofit {
        //Retrofit依赖OkHttp
        builder.client(client)

        //构建Retrofit
        return builder.build()
    }
}
