/*
 * Supplies each service interface by asking ServiceLocator.getService for its class, instead of
 * letting Dagger construct it. The providers take no parameters, so any setup ServiceLocator needs
 * must be done before the first of these types is injected. @Singleton means each getService call
 * runs at most once per component, on first demand, and later injections reuse that object whether
 * or not ServiceLocator caches on its own. Each provider passes the class literal of its own
 * return type, keeping the requested and returned types in step.
 */
package com.kk.trackerkt.di.module

import com.kk.trackerkt.data.server.ServiceLocator
import com.kk.trackerkt.data.server.service.AccountApi
import com.kk.trackerkt.data.server.service.AccountApi2
import com.kk.trackerkt.data.server.service.AccountSettingsApi
import com.kk.trackerkt.data.server.service.AnalyticsApi
import com.kk.trackerkt.data.server.service.ApiMarker
import com.kk.trackerkt.data.server.service.DeviceBindApi
import com.kk.trackerkt.data.server.service.DeviceCommandApi
import com.kk.trackerkt.data.server.service.DeviceDataApi
import com.kk.trackerkt.data.server.service.DevicePowerLightApi
import com.kk.trackerkt.data.server.service.IconUploadApi
import com.kk.trackerkt.data.server.service.MessageApi
import com.kk.trackerkt.data.server.service.PaymentApi
import com.kk.trackerkt.data.server.service.PolicyApi
import com.kk.trackerkt.data.server.service.SafeAreaApi
import com.kk.trackerkt.data.server.service.UpgradeApi
import com.kk.trackerkt.data.server.service.WifiApi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * 服务类依赖注入模块
 * 
 * 提供各种服务类的实例
 */
@Module
class ServiceModule {

    /**
     * Injecting this DeviceCommandApi gives the service-package interface. ApiModule's
     * DeviceCommandApi binding, backed by DeviceManagerApi, is a separate api-package type.
     */
    @Provides
    @Singleton
    fun provideDeviceCommandService(): DeviceCommandApi {
        return ServiceLocator.getService(DeviceCommandApi::class.java)
    }

    @Provides
    @Singleton
    fun provideDeviceSafeAreaService(): SafeAreaApi {
        return ServiceLocator.getService(SafeAreaApi::class.java)
    }

    @Provides
    @Singleton
    fun provideDevicePowerLightService(): DevicePowerLightApi {
        return ServiceLocator.getService(DevicePowerLightApi::class.java)
    }

    @Provides
    @Singleton
    fun provideDeviceBindService(): DeviceBindApi {
        return ServiceLocator.getService(DeviceBindApi::class.java)
    }

    @Provides
    @Singleton
    fun provideDeviceDataUploadService(): DeviceDataApi {
        return ServiceLocator.getService(DeviceDataApi::class.java)
    }

    @Provides
    @Singleton
    fun provideDeviceNetworkService(): WifiApi {
        return ServiceLocator.getService(WifiApi::class.java)
    }

    @Provides
    @Singleton
    fun provideIconUploadService(): IconUploadApi {
        return ServiceLocator.getService(IconUploadApi::class.java)
    }

    /**
     * This ApiMarker is the service-package type; the one ApiModule binds to DeviceLocationApi is
     * a different type from the api package.
     */
    @Provides
    @Singleton
    fun provideStatisticsService(): ApiMarker {
        return ServiceLocator.getService(ApiMarker::class.java)
    }

    /**
     * Returns the service-package MessageApi; the api.impl MessageApi class is a separate type
     * that ApiModule binds as AlarmApi.
     */
    @Provides
    @Singleton
    fun provideMessageService(): MessageApi {
        return ServiceLocator.getService(MessageApi::class.java)
    }

    @Provides
    @Singleton
    fun providePaymentService(): PaymentApi {
        return ServiceLocator.getService(PaymentApi::class.java)
    }

    @Provides
    @Singleton
    fun providePrivacyService(): PolicyApi {
        return ServiceLocator.getService(PolicyApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAnalyticsService(): AnalyticsApi {
        return ServiceLocator.getService(AnalyticsApi::class.java)
    }

    /**
     * The last three providers are named for other things than they return:
     * provideDeviceBankService yields AccountApi, provideLocationControlService yields AccountApi2
     * and provideLocationListenerService yields AccountSettingsApi.
     */
    @Provides
    @Singleton
    fun provideDeviceBankService(): AccountApi {
        return ServiceLocator.getService(AccountApi::class.java)
    }

    @Provides
    @Singleton
    fun provideOTAUpgradeService(): UpgradeApi {
        return ServiceLocator.getService(UpgradeApi::class.java)
    }

    @Provides
    @Singleton
    fun provideLocationControlService(): AccountApi2 {
        return ServiceLocator.getService(AccountApi2::class.java)
    }

    @Provides
    @Singleton
    fun provideLocationListenerService(): AccountSettingsApi {
        return ServiceLocator.getService(AccountSettingsApi::class.java)
    }
}
