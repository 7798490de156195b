package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity

/**
 * Devices' safe areas (device.repository.DeviceAreaRepository); the opened ones are kept in the
 * database with each device.
 */
interface RecordRepository {
    suspend fun createDeviceArea(deviceIds: LongArray, area: DeviceAreaEntity): CResult<List<DeviceAreaEntity>>

    suspend fun createSingleDeviceArea(deviceId: Long, area: DeviceAreaEntity): CResult<List<DeviceAreaEntity>>

    /** Saves the edited area. */
    suspend fun reviewDeviceArea(deviceId: Long, area: DeviceAreaEntity): CResult<Unit>

    suspend fun deleteDeviceArea(deviceId: Long, area: DeviceAreaEntity): CResult<Unit>

    suspend fun updateDeviceAreaStatus(deviceId: Long, area: DeviceAreaEntity, openArea: Boolean): CResult<Unit>

    suspend fun queryDeviceAreaMasterData(): CResult<List<DeviceAreaMasterEntity>>

    /** The opened areas of each device, by device id. */
    suspend fun queryDeviceOpenedAreaList(deviceIds: LongArray): CResult<Map<Long, List<DeviceAreaEntity>>>

    suspend fun queryDeviceAreaMaxCount(deviceId: Long): CResult<DeviceAreaLimitEntity>

    suspend fun queryDeviceAreaList(deviceId: Long): CResult<List<DeviceAreaEntity>>
}
