/*
 * Hands out API service proxies, creating each interface once and caching it. Each interface goes
 * to one of three lazily created ApiClient holders, chosen by set membership. The builder getters
 * expose those same clients' configs to ServerConfigurator. The cache is guarded by locking on the
 * map itself, which ServerConfigurator also does when clearing it.
 */
package com.kk.trackerkt.data.server

import app.net.retrofit.ApiClient
import com.kk.trackerkt.data.server.service.DeviceServerApi
import com.kk.trackerkt.data.server.service.FileDownloadApi

object ServiceLocator {

    /**
     * Keyed by interface class; every read or write must synchronize on this map.
     */
    internal val serviceCache: HashMap<Class<*>, Any> = HashMap()

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(serviceClass: Class<T>): T = synchronized(serviceCache) {
        var any = serviceCache[serviceClass]
        if (any == null) {
            // FileDownloadApi goes to ServerClientHolder, DeviceServerApi to DeviceClientHolder,
            // and any other class to DefaultClientHolder.
            any = if (ServerClientHolder.serverServices.contains(serviceClass)) {
                ServerClientHolder.client.createService(serviceClass)
            } else if (DeviceClientHolder.deviceServices.contains(serviceClass)) {
                DeviceClientHolder.client.createService(serviceClass)
            } else {
                DefaultClientHolder.client.createService(serviceClass)
            }
            serviceCache[serviceClass] = any as Any
        }
        any as T
    }

    /**
     * The main-server builder is DefaultClientHolder's config, so interfaces outside both sets get
     * the settings ServerConfigurator puts here.
     */
    fun getServerBuilder(): ApiClient.ApiClientBuilder {
        return DefaultClientHolder.client.config
    }

    fun getDeviceServerBuilder(): ApiClient.ApiClientBuilder {
        return DeviceClientHolder.client.config
    }

    /**
     * The plain builder is ServerClientHolder's config, so FileDownloadApi uses the client that
     * ServerConfigurator sets up with no base URL.
     */
    fun getPlainBuilder(): ApiClient.ApiClientBuilder {
        return ServerClientHolder.client.config
    }

    /**
     * A Kotlin object initialises on first access, so each client is created only when first used.
     */
    object DefaultClientHolder {
        val client = ApiClient.factory.create()
    }

    object DeviceClientHolder {
        val client = ApiClient.factory.create()
        val deviceServices = HashSet<Class<*>>()

        init {
            deviceServices.add(DeviceServerApi::class.java)
        }
    }

    object ServerClientHolder {
        val client = ApiClient.factory.create()
        val serverServices = HashSet<Class<*>>()

        init {
            serverServices.add(FileDownloadApi::class.java)
        }
    }
}
