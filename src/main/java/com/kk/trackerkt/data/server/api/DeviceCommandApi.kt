package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.result.CResult

interface DeviceCommandApi {

    suspend fun queryDevices(): CResult<List<DeviceEntity>>

    suspend fun removeDevice(name: String): CResult<Unit>

    suspend fun updateDevice(deviceId: Long, remoteUid: Long, softToggle: Boolean): CResult<Unit>

    suspend fun queryDeviceByName(name: String): CResult<DeviceBindEntity>

    suspend fun switchDevice(deviceId: Long, limitId: Long, open: Long): CResult<Unit>

    suspend fun listDevices(deviceId: Long): CResult<List<DeviceBindUserEntity>>

    suspend fun saveDevice(requestId: Long, deviceId: Long, targetId: Long): CResult<Unit>

    suspend fun queryDeviceByImei(name: String): CResult<DeviceBindStateEntity>

    suspend fun deleteDevice(deviceId: Long): CResult<Unit>
}
