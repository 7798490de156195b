/*
 * Sets up the process in onCreate: logging, notification channels, crash and RxJava error
 * handlers, network host callbacks, WeChat, and dependency injection, which fills the @Inject
 * fields. The SDKs are started only when network use is already permitted, and the lifecycle
 * logger is registered last. The lambdas set in initRequestHandlers read the injected fields only
 * when they run, so they depend on initialize having finished. Foreground and background hooks
 * drive app-use statistics and a device list refresh. The companion object installs the
 * refresh-layout defaults and holds a one-shot flag for the upgrade check.
 */
package com.kk.trackerkt

import android.app.Activity
import android.app.Application
import android.content.res.Configuration
import androidx.fragment.app.FragmentActivity
import app.core.AppContext
import app.device.probe.AppContextHolder
import app.device.probe.CrashHandler
import app.log.LogConfig
import app.log.withTag
import app.ui.toast.ToastUtils
import com.kk.framework.core.base.BaseApplication
import com.kk.tracker.pushsdk.alipush.AlipushMessageReceiver
import com.kk.trackerkt.data.push.PushSDKWrapper
import com.kk.trackerkt.data.stat.StatReporter
import com.kk.trackerkt.di.component.DaggerApplicationComponent
import com.kk.trackerkt.di.module.AppModule
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.result.DetailRepository
import com.kk.trackerkt.data.result.PrefsStore
import com.kk.trackerkt.data.result.CommonMarker
import com.kk.trackerkt.notification.NotificationHelper
import com.kk.trackerkt.thirdparty.wxapi.WXAppRegister
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.ui.upgrade.UpgradeManager
import com.kk.trackerkt.ui.device.status.AppPreferences
import com.kk.trackerkt.viewmodel.ViewModelFactory
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import io.reactivex.plugins.RxJavaPlugins
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * [Application] class for the all app.
 */
class TrackerApplication : BaseApplication() {
    /**
     * Filled by appInitializer.initialize in onCreate; reading any of these fields earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var sharedRepository: CommonMarker
    @Inject
    lateinit var localStorageRepository: PrefsStore
    @Inject
    lateinit var deviceManagerRepository: DetailRepository

    private var appStarted = false // false until the first background event, so the foreground event after onCreate() is skipped

    private val lifecycleCallbacks2: Application.ActivityLifecycleCallbacks = ActivityLifecycleLogger()

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        TAG.withTag().debug("onConfigurationChanged")

        // Channels are created again here, as well as in onCreate.
        NotificationHelper.createChannels(this)
    }

    override fun onCreate() {
        super.onCreate()

        AppContextHolder.init(this)

        initLogger()
        TAG.withTag().debug("init --- start")

        NotificationHelper.createChannels(this)
        AppContext.init(this)

        initCrashReporting()
        initRxErrorHandler()
        initRequestHandlers()

        // Register with WeChat.
        WXAppRegister.register(this)

        // The component is built around this application; initialize then injects the fields
        // above.
        val appInitializer = DaggerApplicationComponent.builder()
                .appModule(AppModule(this))
                .build()
        appInitializer.initialize(this)

        // The SDKs that use the network start once the user has allowed it (LoginActivity asks).
        if (AppPreferences.isConnectNetworkPermitted(this)) {
            // When not yet permitted, the companion's initSdk can start the SDKs later without a
            // restart.
            initSdk()
        }

        // Registered after injection, so page timing starts only once setup is done.
        registerActivityLifecycleCallbacks(lifecycleCallbacks2)

        TAG.withTag().debug("init --- end")
    }

    /**
     * With no current activity nothing is opened. Otherwise a logged-in account decides between
     * the main screen and the login screen.
     */
    fun handleNotificationOpened(currentActivity: Activity?) {
        if (currentActivity == null) {
            TAG.withTag().warn("current activity is null, no need handle notification opened event")
        } else {
            if (localStorageRepository.isLoggedIn()) {
                TrackerActivity.start(currentActivity)
            } else {
                LoginActivity.Starter.startWithAccount(currentActivity)
            }
        }
    }

    override fun onAppBackground() {
        // Marks that a background event has occurred, enabling the refresh in onAppForeground.
        // Usage timing then stops and is flushed.
        appStarted = true
        StatReporter.endAppUse()

        StatReporter.flush()
    }

    override fun onAppForeground() {
        StatReporter.startAppUse()

        // Needs all three: the config switch, a prior background event, and a logged-in account.
        if (AppConfig.isForegroundRefreshEnabled() && appStarted && localStorageRepository.isLoggedIn()) {
            // The coroutine runs on the IO dispatcher in GlobalScope, so no lifecycle cancels it.
            GlobalScope.launch(Dispatchers.IO) {
                TAG.withTag().debug("tryRefreshDeviceList after appComeToForeground")
                deviceManagerRepository.tryRefreshDeviceList()
            }
        }
    }

    /**
     * The push SDK: it registers this install and hands each pushed message to PushSDKWrapper.
     */
    override fun onInitSdk() {
        // The listener is set before the SDK starts, so messages arriving right after init are not
        // dropped by a null listener.
        AlipushMessageReceiver.setListener(PushSDKWrapper)
        PushSDKWrapper.init(this)
    }

    override fun onFirstActivityCreated() {
        // Arms the one-shot upgrade check consumed by checkUpgrade.
        inForeground = true
    }

    private fun initLogger() {
        LogConfig.configure("LogController", "Tracker-")
    }

    private fun initCrashReporting() {
        CrashHandler.listener = UncaughtExceptionLogger()
    }

    private fun initRequestHandlers() {
        HostCallbacks.setHostFlag("https://domestic.tracker.example", false)
        // The lambda reads the preference each time it is called, so a later permission grant is
        // seen without registering again.
        HostCallbacks.setChecker {
            AppPreferences.isConnectNetworkPermitted(applicationContext)
        }
        // Both session-loss callbacks show a toast and then open the login screen; with no current
        // activity, only the toast appears.
        HostCallbacks.setOnTokenExpired {
            ToastUtils.showLong(R.string.message_token_expired)
            getCurrentActivity()?.let {
                LoginActivity.Starter.startWithAccount(it)
            }
        }
        HostCallbacks.setOnSignedInElsewhere {
            ToastUtils.showLong(R.string.message_multi_accounts_sign_in_at_the_same_time)
            getCurrentActivity()?.let {
                LoginActivity.Starter.startWithAccount(it)
            }
        }
        HostCallbacks.setOnNotificationOpened { handleNotificationOpened(getCurrentActivity()) }
    }

    private fun initRxErrorHandler() {
        // Logs errors that RxJava could not deliver to a subscriber
        RxJavaPlugins.setErrorHandler(RxErrorLogger)
    }

    companion object {
        val TAG = TrackerApplication::class.java.simpleName

        /**
         * Runs once when TrackerApplication is first loaded, before any activity can build a
         * refresh layout.
         */
        init {
            SmartRefreshLayout.setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator)
            SmartRefreshLayout.setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator)
        }

        /**
         * Process-wide; set by onFirstActivityCreated and cleared by the first checkUpgrade call.
         */
        private var inForeground = false

        fun initSdk() {
            BaseApplication.initSdk()
        }

        /**
         * The first call after the flag is set clears it and checks once; later calls return
         * early. A null activity still clears the flag, so that call uses up the check.
         */
        fun checkUpgrade(activity: FragmentActivity?) {
            if (!inForeground) {
                return
            }
            inForeground = false

            if (activity != null) {
                UpgradeManager.checkUpgrade(activity)
            }
        }
    }
}
