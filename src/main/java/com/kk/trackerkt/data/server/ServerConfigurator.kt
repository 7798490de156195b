/*
 * Reconfigures the three ServiceLocator HTTP clients for one host. It first empties the service
 * cache. It then sets up each client's builder with timeouts, the default proxy, a logging switch
 * and an AuthInterceptor, and builds it. Call this before fetching services, so that cached
 * services are created after the clients change.
 */
package com.kk.trackerkt.data.server

import com.kk.trackerkt.net.auth.AuthInterceptor

object ServerConfigurator {

    fun configure(host: String, loggingEnabled: Boolean) {
        // Services made before are bound to the clients as they were: made again on next use.
        synchronized(ServiceLocator.serviceCache) { ServiceLocator.serviceCache.clear() }

        // 1. 主服务器
        val builder = ServiceLocator.getServerBuilder()
        // The host is joined as given. Host h gives base URL h/pettrackerserver/, so a host ending
        // in a slash yields a double slash.
        builder.setBaseUrl("${host}/pettrackerserver/")
        builder.setLoggingEnabled(loggingEnabled)
        builder.useDefaultProxy()
        builder.setConnectTimeout(60L)
        builder.setReadTimeout(60L)
        builder.setWriteTimeout(15L)
        // Each of the three clients gets its own AuthInterceptor instance.
        builder.addInterceptor(AuthInterceptor())
        builder.build()

        // 2. 设备 - 服务器
        val deviceBuilder = ServiceLocator.getDeviceServerBuilder()
        deviceBuilder.setBaseUrl("${host}/pettrackerdeviceserver/")
        deviceBuilder.setLoggingEnabled(loggingEnabled)
        deviceBuilder.useDefaultProxy()
        deviceBuilder.setConnectTimeout(60L)
        deviceBuilder.setReadTimeout(60L)
        deviceBuilder.setWriteTimeout(15L)
        deviceBuilder.addInterceptor(AuthInterceptor())
        deviceBuilder.build()

        // 3. 不带 URL 前缀的服务
        val plainBuilder = ServiceLocator.getPlainBuilder()
        // This builder gets no base URL and keeps logging off whatever loggingEnabled says; its
        // write timeout is 30 rather than 15.
        plainBuilder.setLoggingEnabled(false)
        plainBuilder.useDefaultProxy()
        plainBuilder.setConnectTimeout(60L)
        plainBuilder.setReadTimeout(60L)
        plainBuilder.setWriteTimeout(30L)
        plainBuilder.addInterceptor(AuthInterceptor())
        plainBuilder.build()
    }
}
