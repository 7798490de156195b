/*
 * Declares suspend calls for binding devices to users. They cover listing devices, applying for
 * and handling bind requests, binding, transferring, listing bound users, querying bind state and
 * unbinding, each wrapped in CResult.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.result.CResult

interface DeviceCommandApi {

    suspend fun queryDeviceList(): CResult<List<DeviceEntity>>

    suspend fun applyBindDevice(name: String): CResult<Unit>

    suspend fun handleBindDeviceApply(deviceId: Long, remoteUid: Long, softToggle: Boolean): CResult<Unit>

    suspend fun bindDevice(name: String): CResult<DeviceBindEntity>

    suspend fun transferDeviceTo(deviceId: Long, limitId: Long, open: Long): CResult<Unit>

    suspend fun queryDeviceBindUserList(deviceId: Long): CResult<List<DeviceBindUserEntity>>

    /**
     * Unbinding an assist device takes three ids, while unbindOwnerDevice needs only the device
     * id.
     */
    suspend fun unbindAssistDevice(requestId: Long, deviceId: Long, targetId: Long): CResult<Unit>

    suspend fun queryDeviceBindState(name: String): CResult<DeviceBindStateEntity>

    suspend fun unbindOwnerDevice(deviceId: Long): CResult<Unit>
}
