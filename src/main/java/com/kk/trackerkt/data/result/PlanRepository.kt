package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity

/**
 * A device's Wi-Fi (device.repository.DeviceWifiRepository): the home Wi-Fi list kept on the server,
 * the Wi-Fi the device was last connected to, and the connect command.
 */
interface PlanRepository {
    suspend fun queryHomeWifiList(deviceId: Long): CResult<List<DeviceWifiEntity>>

    /** Adds the Wi-Fi to the device's home list, or updates it there. */
    suspend fun updateHomeWifi(deviceId: Long, entity: DeviceWifiEntity): CResult<Unit>

    suspend fun removeFromHomeWifi(deviceId: Long, bssid: String): CResult<Unit>

    suspend fun queryDeviceConnectedWifi(deviceId: Long): CResult<WifiEntity>

    /** Sends the connect command and waits up to 30 s for the device's pushed answer. */
    suspend fun connectToWifi(deviceId: Long, bssid: String, wifiName: String, password: String): CResult<Unit>
}
