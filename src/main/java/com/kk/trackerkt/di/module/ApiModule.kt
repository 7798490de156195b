/*
 * Tells Dagger which implementation to hand out for each API interface. Every provider takes the
 * implementation as a parameter, so Dagger must be able to build that class itself, and returns it
 * unchanged as the interface type. @Singleton caches the result per binding. The interface binding
 * yields one shared instance, while injecting the implementation class directly yields a separate
 * one unless that class carries its own scope. The return types, not the method names, decide what
 * is bound; for example provideDeviceWifiApi supplies GeofenceApi and provideTrackApi supplies
 * FileUploadApi.
 */
package com.kk.trackerkt.di.module

import com.kk.trackerkt.data.server.api.AccountApi
import com.kk.trackerkt.data.server.api.AlarmApi
import com.kk.trackerkt.data.server.api.ApiMarker
import com.kk.trackerkt.data.server.api.ConfigApi
import com.kk.trackerkt.data.server.api.DeviceApi
import com.kk.trackerkt.data.server.api.DeviceApi2
import com.kk.trackerkt.data.server.api.DeviceCommandApi
import com.kk.trackerkt.data.server.api.FileUploadApi
import com.kk.trackerkt.data.server.api.GeofenceApi
import com.kk.trackerkt.data.server.api.LoginApi
import com.kk.trackerkt.data.server.api.PetRecordApi
import com.kk.trackerkt.data.server.api.PositionApi
import com.kk.trackerkt.data.server.api.SettingsApi
import com.kk.trackerkt.data.server.api.UserApi
import com.kk.trackerkt.data.server.api.impl.CommandApiImpl
import com.kk.trackerkt.data.server.api.impl.DeviceAreaApiImpl
import com.kk.trackerkt.data.server.api.impl.UserManagerApi
import com.kk.trackerkt.data.server.api.impl.DeviceControlApi
import com.kk.trackerkt.data.server.api.impl.DeviceLocationApi
import com.kk.trackerkt.data.server.api.impl.DeviceManagerApi
import com.kk.trackerkt.data.server.api.impl.DeviceWifiApi
import com.kk.trackerkt.data.server.api.impl.MessageApi
import com.kk.trackerkt.data.server.api.impl.OrderApi
import com.kk.trackerkt.data.server.api.impl.DeviceProfileApiImpl
import com.kk.trackerkt.data.server.api.impl.StatApi
import com.kk.trackerkt.data.server.api.impl.TokenApiImpl
import com.kk.trackerkt.data.server.api.impl.UpgradeApiImpl
import com.kk.trackerkt.data.server.api.impl.UserProfileApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * API模块
 * 提供所有API接口的依赖注入
 */
@Module
class ApiModule {

    @Provides
    @Singleton
    fun provideLoginApi(api: TokenApiImpl): LoginApi {
        return api
    }

    @Provides
    @Singleton
    fun provideDeviceApi(api: DeviceControlApi): DeviceApi {
        return api
    }

    @Provides
    @Singleton
    fun provideDeviceApi2(api: UserManagerApi): DeviceApi2 {
        return api
    }

    @Provides
    @Singleton
    fun provideUserApi(api: UserProfileApi): UserApi {
        return api
    }

    @Provides
    @Singleton
    fun provideAccountApi(api: OrderApi): AccountApi {
        return api
    }

    /**
     * AccountApi, DeviceCommandApi and ApiMarker here are the types from the api package. The
     * ServiceModule types with the same simple names are in the service package, so the two sets
     * of bindings do not clash.
     */
    @Provides
    @Singleton
    fun provideDeviceManagerApi(api: DeviceManagerApi): DeviceCommandApi {
        return api
    }

    @Provides
    @Singleton
    fun provideDeviceWifiApi(api: DeviceWifiApi): GeofenceApi {
        return api
    }

    @Provides
    @Singleton
    fun provideLocateApi(api: DeviceLocationApi): ApiMarker {
        return api
    }

    @Provides
    @Singleton
    fun providePetRecordApi(api: DeviceProfileApiImpl): PetRecordApi {
        return api
    }

    /**
     * MessageApi here is the implementation class from the api.impl package, bound as AlarmApi. It
     * is not the service-package MessageApi that ServiceModule provides.
     */
    @Provides
    @Singleton
    fun provideMessageApi(api: MessageApi): AlarmApi {
        return api
    }

    @Provides
    @Singleton
    fun provideLocationApi(api: DeviceAreaApiImpl): PositionApi {
        return api
    }

    @Provides
    @Singleton
    fun provideTrackApi(api: CommandApiImpl): FileUploadApi {
        return api
    }

    @Provides
    @Singleton
    fun provideConfigApi(api: UpgradeApiImpl): ConfigApi {
        return api
    }

    @Provides
    @Singleton
    fun provideStatsApi(api: StatApi): SettingsApi {
        return api
    }
}
