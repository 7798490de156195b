/*
 * Follows the app-wide activity lifecycle through one registered callback object that keeps counts
 * of created and started activities. When a count goes from 0 to 1 or from 1 to 0, it calls the
 * foreground, background, first-created and all-destroyed hooks for subclasses. onCreate must run
 * first, because the companion's killTasks and initSdk rely on the context it stores.
 */
package com.kk.framework.core.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import app.device.probe.killAllTasks

/**
 * 基础 Application
 */
abstract class BaseApplication : Application() {

    private var currentActivity: Activity? = null
    /**
     * Counts activities between onStart and onStop. Going from 0 to 1 means the app came to the
     * foreground, and going from 1 to 0 means it went to the background.
     */
    private var startedCount = 0
    /**
     * Counts activities between onCreate and onDestroy. It only reaches 0 again once every
     * activity is destroyed.
     */
    private var createdCount = 0

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdCount++
            if (createdCount == 1) {
                onFirstActivityCreated()
            }
        }

        override fun onActivityStarted(activity: Activity) {
            // Holds the most recently started activity. Stop and destroy never clear it.
            currentActivity = activity
            startedCount++
            if (startedCount == 1) {
                onAppForeground()
            }
        }

        override fun onActivityResumed(activity: Activity) {

        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityStopped(activity: Activity) {
            startedCount--
            if (startedCount == 0) {
                onAppBackground()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            createdCount--
            if (createdCount == 0) {
                onAllActivitiesDestroyed()
            }
        }
    }

    protected fun getCurrentActivity() = currentActivity

    /**
     * app 进入前台时调用
     */
    protected abstract fun onAppForeground()

    protected abstract fun onAppBackground()

    protected abstract fun onFirstActivityCreated()

    protected open fun onAllActivitiesDestroyed() {

    }

    /**
     * Starts the SDKs that use the network; runs on [AppInitializer.initSdk], once the user has
     * allowed network access.
     */
    protected open fun onInitSdk() {
    }

    /**
     * appContext is set before the callbacks are registered, so the companion functions work as
     * soon as this returns.
     */
    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    companion object AppInitializer {
        /**
         * Reading this before Application.onCreate throws UninitializedPropertyAccessException.
         */
        private lateinit var appContext: Context

        fun killTasks() {
            killAllTasks(appContext)
        }

        /**
         * The cast needs the application object to be a BaseApplication subclass; otherwise it
         * throws ClassCastException.
         */
        fun initSdk() {
            (appContext as BaseApplication).onInitSdk()
        }
    }
}
