package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.result.CResult

interface GeofenceApi {

    suspend fun queryFences(id: Long): CResult<List<DeviceWifiEntity>>

    suspend fun saveFence(id: Long, name: String): CResult<Unit>

    suspend fun updateFence(
        id: Long,
        fence: DeviceWifiEntity
    ): CResult<Unit>
}
