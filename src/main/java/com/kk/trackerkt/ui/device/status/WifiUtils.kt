/*
 * Reads the BSSID and the unquoted SSID of the Wi-Fi network the device is joined to. It returns
 * null when location permission is missing, location is off, Wi-Fi is off or no network is joined.
 */
package com.kk.trackerkt.ui.device.status

import android.content.Context
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import app.device.probe.LocationUtils
import com.kk.trackerkt.data.model.WifiEntity

object WifiUtils {

    fun getConnectedWifi(context: Context): WifiEntity? {
        // Both location checks run before WifiManager is touched; failing either one returns null
        // straight away.
        if (!LocationUtils.hasLocationPermission(context) || !LocationUtils.isLocationEnabled(context)) {
            return null
        }
        val wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled) return null
        val connectionInfo = wifiManager.connectionInfo
        // networkId -1 means the device is not joined to any configured network.
        if (connectionInfo == null || connectionInfo.networkId == -1) {
            return null
        }
        return WifiEntity().apply {
            bssid = connectionInfo.bssid
            wifiName = getSsidWithoutQuotes(connectionInfo)
        }
    }

    // The system reports the SSID wrapped in double quotes
    private fun getSsidWithoutQuotes(wifiInfo: WifiInfo?): String {
        if (wifiInfo == null) return ""
        val ssid = wifiInfo.ssid
        // The check needs a quote at both ends. trimStart and trimEnd then strip every quote at
        // each end, so a quoted Home becomes Home.
        return if (ssid.startsWith('"') && ssid.endsWith('"')) {
            ssid.trimStart('"').trimEnd('"')
        } else {
            ssid
        }
    }
}
