/*
 * Builds one CommonDatabase per component through CommonDatabase.createDatabase and exposes its
 * DAOs; the Context parameter has to be bound in the component for this to resolve.
 */
package com.kk.trackerkt.di.module

import android.content.Context
import com.kk.trackerkt.data.database.CommonDatabase
import com.kk.trackerkt.data.database.dao.AccountDao
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.database.dao.LocalDao
import com.kk.trackerkt.data.database.dao.UserDao
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * 数据库模块
 * 提供数据库和DAO实例的依赖注入
 */
@Module
class DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(context: Context): CommonDatabase {
        return CommonDatabase.createDatabase(context)
    }

    /**
     * The DAO providers are unscoped, so each injection reads the property again from the single
     * cached database.
     */
    @Provides
    fun provideAccountDao(database: CommonDatabase): AccountDao {
        return database.accountDao
    }

    @Provides
    fun provideDeviceDao(database: CommonDatabase): DeviceDao {
        return database.deviceDao
    }

    /**
     * The returned DAO comes from the property read, not the method name: alarmDao is exposed as
     * LocalDao here, and locationDao as UserDao below.
     */
    @Provides
    fun provideAlarmDao(database: CommonDatabase): LocalDao {
        return database.alarmDao
    }

    @Provides
    fun provideLocationDao(database: CommonDatabase): UserDao {
        return database.locationDao
    }
}
