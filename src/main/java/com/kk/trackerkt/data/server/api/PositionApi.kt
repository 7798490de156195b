/*
 * Declares suspend calls to create, list, review, delete and switch a device's areas, and to read
 * the area limit and master data.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.data.result.CResult

interface PositionApi {

    suspend fun deleteDeviceArea(id: Long, entity: DeviceAreaEntity): CResult<Unit>

    /**
     * mode is a Long and open a Boolean switch for the area's status.
     */
    suspend fun updateDeviceAreaStatus(id: Long, mode: Long, open: Boolean): CResult<Unit>

    suspend fun reviewDeviceArea(entity: DeviceAreaEntity): CResult<Unit>

    suspend fun queryDeviceAreaMaxCount(id: Long): CResult<DeviceAreaLimitEntity>

    suspend fun queryDeviceAreaList(id: Long): CResult<List<DeviceAreaEntity>>

    /**
     * Creates one area for several devices at once and yields a list of DeviceAreaEntity.
     */
    suspend fun createDeviceArea(deviceIds: LongArray, entity: DeviceAreaEntity): CResult<List<DeviceAreaEntity>>

    suspend fun queryDeviceAreaMasterData(): CResult<List<DeviceAreaMasterEntity>>
}
