/*
 * Declares the app-wide Dagger graph: the six listed modules supply the context, database,
 * services, apis, repositories and the ViewModel map, and @Singleton lets providers marked
 * singleton share one instance per component.
 */
package com.kk.trackerkt.di.component

import com.kk.trackerkt.di.AppInitializer
import com.kk.trackerkt.di.module.ApiModule
import com.kk.trackerkt.di.module.AppModule
import com.kk.trackerkt.di.module.DatabaseModule
import com.kk.trackerkt.di.module.RepositoryModule
import com.kk.trackerkt.di.module.ServiceModule
import com.kk.trackerkt.di.module.ViewModelModule
import dagger.Component
import javax.inject.Singleton

/**
 * 应用组件：TrackerApplication 启动时由 DaggerApplicationComponent 建立，
 * initialize(application) 注入 TrackerApplication 的字段
 */
@Singleton
@Component(
    modules = [
        AppModule::class,
        DatabaseModule::class,
        ServiceModule::class,
        ApiModule::class,
        RepositoryModule::class,
        ViewModelModule::class
    ]
)
/**
 * Its injection method comes from AppInitializer, and the interface adds none of its own.
 */
interface ApplicationComponent : AppInitializer
