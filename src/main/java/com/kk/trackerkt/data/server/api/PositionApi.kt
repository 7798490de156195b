package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.data.result.CResult

interface PositionApi {

    suspend fun onPositionAdd(id: Long, entity: DeviceAreaEntity): CResult<Unit>

    suspend fun onPositionUpdate(id: Long, mode: Long, open: Boolean): CResult<Unit>

    suspend fun onPositionDelete(entity: DeviceAreaEntity): CResult<Unit>

    suspend fun onPositionGet(id: Long): CResult<DeviceAreaLimitEntity>

    suspend fun onPositionQuery(id: Long): CResult<List<DeviceAreaEntity>>

    suspend fun onPositionQueries(deviceIds: LongArray, entity: DeviceAreaEntity): CResult<List<DeviceAreaEntity>>

    suspend fun onPositionList(): CResult<List<DeviceAreaMasterEntity>>
}
