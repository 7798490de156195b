/*
 * Hands the Application given at construction to the graph as its only Context.
 */
package com.kk.trackerkt.di.module

import android.app.Application
import android.content.Context
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * 应用模块
 * 提供 Application 的 Context
 */
@Module
class AppModule(private val application: Application) {

    @Provides
    @Singleton
    fun provideContext(): Context {
        // Every injected Context is therefore the application, not an activity.
        return application
    }
}
