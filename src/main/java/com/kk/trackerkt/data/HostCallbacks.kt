package com.kk.trackerkt.data

import com.kk.trackerkt.data.server.ServerConfigurator

/**
 * What the app hands the data layer at start: the server host and the callbacks it runs.
 */
object HostCallbacks {

    /**
     * The setting that points the app at another server (a test's or a run's stand-in on
     * 127.0.0.1): when the system property is set, it replaces the host the app gives.
     */
    const val HOST_PROPERTY = "tracker.host"

    private var checker: () -> Boolean = { false }

    internal var tokenExpiredListener: (() -> Unit)? = null
        private set

    internal var signedInElsewhereListener: (() -> Unit)? = null
        private set

    /** Run when the user opens a push notification. */
    var notificationOpenedListener: (() -> Unit)? = null
        private set

    fun setHostFlag(host: String, loggingEnabled: Boolean) {
        ServerConfigurator.configure(System.getProperty(HOST_PROPERTY) ?: host, loggingEnabled)
    }

    /** [checker] tells whether the user allows network access. */
    fun setChecker(checker: () -> Boolean) {
        this.checker = checker
    }

    fun checkEnabled(): Boolean = checker()

    fun setOnTokenExpired(listener: () -> Unit) {
        tokenExpiredListener = listener
    }

    fun setOnSignedInElsewhere(listener: () -> Unit) {
        signedInElsewhereListener = listener
    }

    fun setOnNotificationOpened(listener: () -> Unit) {
        notificationOpenedListener = listener
    }
}
