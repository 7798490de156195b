/*
 * Maps each repository interface from the data.result package to an implementation from
 * device.repository for Dagger. Every provider receives the implementation, which Dagger must be
 * able to construct, and returns it unchanged as the interface type. @Singleton scopes the
 * interface binding, so all injections of one interface share an instance for the component's
 * lifetime. Injecting the implementation class directly gets that class's own scoping instead.
 * Method names often differ from the types bound, so the return type is what to search for.
 */
package com.kk.trackerkt.di.module

import com.kk.trackerkt.device.repository.CommonRepository
import com.kk.trackerkt.device.repository.DeviceAreaRepository
import com.kk.trackerkt.device.repository.DeviceControlRepository
import com.kk.trackerkt.device.repository.DeviceEventRepository
import com.kk.trackerkt.device.repository.DeviceManagerRepository
import com.kk.trackerkt.device.repository.DeviceProfileRepository
import com.kk.trackerkt.device.repository.DeviceWifiRepository
import com.kk.trackerkt.device.repository.LocalStorageRepository
import com.kk.trackerkt.device.repository.MessageRepository
import com.kk.trackerkt.device.repository.OrderRepository
import com.kk.trackerkt.device.repository.PolicyRepository
import com.kk.trackerkt.device.repository.StatRepository
import com.kk.trackerkt.device.repository.TokenRepository
import com.kk.trackerkt.device.repository.UpgradeRepository
import com.kk.trackerkt.device.repository.UserManagerRepository
import com.kk.trackerkt.device.repository.UserProfileRepository
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.AuthRepository
import com.kk.trackerkt.data.result.CommonMarker
import com.kk.trackerkt.data.result.DetailRepository
import com.kk.trackerkt.data.result.ItemRepository
import com.kk.trackerkt.data.result.LocalMarker
import com.kk.trackerkt.data.result.PlanRepository
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.result.RecordRepository
import com.kk.trackerkt.data.result.RemoteMarker
import com.kk.trackerkt.data.result.ReportRepository
import com.kk.trackerkt.data.result.SessionRepository
import com.kk.trackerkt.data.result.StatsRepository
import com.kk.trackerkt.data.result.SummaryRepository
import com.kk.trackerkt.data.result.SyncMarker
import com.kk.trackerkt.data.result.UserRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * Repository模块
 * 提供Repository实例的依赖注入
 */
@Module
class RepositoryModule {

    /**
     * Each interface type may be bound only once in the component; a second provider returning,
     * say, LocalMarker would be rejected by Dagger as a duplicate binding.
     */
    @Provides
    @Singleton
    fun provideLoginRepository(repository: TokenRepository): LocalMarker {
        return repository
    }

    @Provides
    @Singleton
    fun provideAuthRepository(repository: PolicyRepository): AuthRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideUserRepository(repository: UserManagerRepository): UserRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideDeviceRepository(repository: DeviceManagerRepository): DetailRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideLocationRepository(repository: DeviceAreaRepository): RecordRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideMessageRepository(repository: MessageRepository): SummaryRepository {
        return repository
    }

    /**
     * provideActivityTrackRepository supplies PlanRepository from DeviceWifiRepository, and
     * provideTrackRepository below supplies ReportRepository from OrderRepository.
     */
    @Provides
    @Singleton
    fun provideActivityTrackRepository(repository: DeviceWifiRepository): PlanRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideDeviceCommandRepository(repository: DeviceControlRepository): ItemRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideTrackRepository(repository: OrderRepository): ReportRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideConfigRepository(repository: UpgradeRepository): SyncMarker {
        return repository
    }

    /**
     * StatsRepository is backed by DeviceProfileRepository, while StatRepository backs
     * RemoteMarker further down. The near-identical names point at different bindings.
     */
    @Provides
    @Singleton
    fun provideStatsRepository(repository: DeviceProfileRepository): StatsRepository {
        return repository
    }

    @Provides
    @Singleton
    fun provideCommonRepository(repository: CommonRepository): CommonMarker {
        return repository
    }

    @Provides
    @Singleton
    fun provideLocalStorageRepository(repository: LocalStorageRepository): PrefsStore {
        return repository
    }

    @Provides
    @Singleton
    fun provideDeviceEventRepository(repository: DeviceEventRepository): ActionSource {
        return repository
    }

    @Provides
    @Singleton
    fun provideRemoteStatRepository(repository: StatRepository): RemoteMarker {
        return repository
    }

    /**
     * SessionRepository is backed by UserProfileRepository, whereas UserRepository above is backed
     * by UserManagerRepository.
     */
    @Provides
    @Singleton
    fun provideSessionRepository(repository: UserProfileRepository): SessionRepository {
        return repository
    }
}
