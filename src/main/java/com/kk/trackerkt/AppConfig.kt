package com.kk.trackerkt

import android.app.ActivityManager

/**
 * The build's switches, as the app reads them: this is the full app on the AMap (Gaode) map, with
 * WeChat login, device settings, traffic statistics, charge history and firmware upgrade.
 */
object AppConfig {

    /**
     * The WeChat open-platform app id (login, pay). A placeholder: the project holds no registered
     * id, so WeChat answers no request made with it.
     */
    private const val WX_APP_ID = "wx0000000000000000"

    fun getAppId(): String = WX_APP_ID

    fun wxAppId(): String = WX_APP_ID

    /** The map is AMap (Gaode), not Baidu or Google. */
    fun isBaiduMap(): Boolean = false

    fun isGoogleMap(): Boolean = false

    /**
     * Contact mode shows the service phone in place of traffic statistics, charge history and
     * firmware upgrade; the full app shows those. The build that has it is chosen by the system
     * property `tracker.contact=true`.
     */
    fun isContactEnabled(): Boolean = java.lang.Boolean.getBoolean("tracker.contact")

    /** Device positions (WGS-84) are turned into GCJ-02 before Google Maps navigates to them. */
    fun isCoordinateConversionEnabled(): Boolean = true

    /** The default text steps of the device status, neither the large nor the small ones. */
    fun isLargeTextMode(): Boolean = false

    fun isSmallTextMode(): Boolean = false

    fun isLiteVersion(): Boolean = false

    fun isSettingVisible(): Boolean = true

    /** Simple mode hides payment, Wi-Fi and remote control. */
    fun isSimpleMode(): Boolean = false

    fun isWeChatLoginDisabled(): Boolean = false

    /** The device list is reloaded when the app comes back to the foreground. */
    fun isForegroundRefreshEnabled(): Boolean = true

    /** True while no screen of the app is in the foreground. */
    val isAppInBackground: Boolean
        get() = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
            .importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
