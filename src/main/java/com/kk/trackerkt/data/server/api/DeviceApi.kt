package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.data.result.CResult

interface DeviceApi {

    suspend fun listDevices(): CResult<List<DeviceVersionEntity>?>

    suspend fun saveDevice(deviceId: Long): CResult<Unit>

    suspend fun removeDevice(deviceId: Long): CResult<Unit>

    suspend fun setDeviceState(id: Long, onLine: Boolean): CResult<Unit>

    suspend fun getDeviceTime(id: Long): CResult<Long>

    suspend fun getDeviceId(id: Long): CResult<Long>
}
