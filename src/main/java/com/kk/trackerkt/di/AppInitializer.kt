package com.kk.trackerkt.di

import com.kk.trackerkt.TrackerApplication

/**
 * 应用初始化器接口
 */
interface AppInitializer {
    /**
     * 初始化方法
     * @param application 应用程序实例
     */
    fun initialize(application: TrackerApplication)
}
