package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity

/**
 * The logged-in account's devices and their binding (device.repository.DeviceManagerRepository).
 */
interface DetailRepository {
    /** From the server after a login, else from the database while it holds devices. */
    suspend fun queryDeviceList(): CResult<List<DeviceEntity>>

    /** Data is null when the account has no device with that id. */
    suspend fun queryDevice(deviceId: Long): CResult<DeviceEntity?>

    suspend fun queryDeviceBindState(code: String): CResult<DeviceBindStateEntity>

    /** Asks the owner of the device with this code to let this account bind it too. */
    suspend fun applyBindDevice(code: String): CResult<Unit>

    suspend fun bindDevice(code: String): CResult<DeviceBindEntity>

    suspend fun unbindOwnerDevice(deviceId: Long): CResult<Unit>

    /** Ends the assist binding of [toWhoAt] to a device that [fromWhoAt] (this account) owns. */
    suspend fun unbindAssistDevice(deviceId: Long, fromWhoAt: Long, toWhoAt: Long): CResult<Unit>

    suspend fun transferDeviceTo(deviceId: Long, fromWhoAt: Long, toWhoAt: Long): CResult<Unit>

    /** Answers the bind request [requestId] made to the owner [accountId]. */
    suspend fun handleBindDeviceApply(requestId: Long, accountId: Long, agree: Boolean): CResult<Unit>

    /** The other accounts bound to the device. */
    suspend fun queryDeviceAssistUserList(deviceId: Long): CResult<List<DeviceBindUserEntity>>

    suspend fun queryDeviceAssistUserList(deviceIds: LongArray): CResult<List<DeviceBindUserEntity>>

    /** Loads the list from the server into the database; calls made meanwhile share one load. */
    suspend fun tryRefreshDeviceList(): CResult<Unit>
}
