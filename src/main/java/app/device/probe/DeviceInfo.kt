/*
 * Reports the device model string with all whitespace removed and the OS release string.
 */
package app.device.probe

import android.os.Build

object DeviceInfo {
    @JvmStatic
    fun getDeviceModel(): String {
        return Build.MODEL?.trim()?.replace("\\s*".toRegex(), "")?: ""
    }

    @JvmStatic
    fun getOsVersion(): String {
        return Build.VERSION.RELEASE
    }
}
