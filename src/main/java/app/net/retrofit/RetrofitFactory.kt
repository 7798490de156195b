package app.net.retrofit

import g.c0
import i.u

/**
 * Retrofit 实例创建工厂
 */
internal class RetrofitFactory constructor(config: ApiClient.ApiClientBuilder) {

    /* Builder */
    private val builder: u.b_2

    init {
        builder = u.b_2()
        configure(config)
    }

    private fun configure(config: ApiClient.ApiClientBuilder) {
        // Without setBaseUrl, the placeholder default from the builder is used.
        builder.c(config.baseUrl)

        //添加消息转换器
        for (factory in config.converterFactories) {
            builder.b(factory)
        }
        //添加CallAdapter转换器
        for (factory in config.callAdapterFactories) {
            builder.a(factory)
        }
    }

    /**
     * Called once per build of ApiClient, reusing this builder with the given client.
     */
    fun create(client: c0): u {
        //Retrofit依赖OkHttp
        builder.g(client)

        //构建Retrofit
        return builder.e()
    }
}
