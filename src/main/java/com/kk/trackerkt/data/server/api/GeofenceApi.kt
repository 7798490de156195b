/*
 * Declares suspend calls to list, remove and update a device's saved Wi-Fi entries; removal picks
 * the entry by name.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.result.CResult

interface GeofenceApi {

    suspend fun querySavedWifiList(id: Long): CResult<List<DeviceWifiEntity>>

    suspend fun removeFromSavedWifi(id: Long, name: String): CResult<Unit>

    suspend fun updateSavedWifi(
        id: Long,
        fence: DeviceWifiEntity
    ): CResult<Unit>
}
