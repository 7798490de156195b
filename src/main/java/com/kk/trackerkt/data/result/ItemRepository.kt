package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.DeviceVersionEntity

/**
 * Commands to a device (device.repository.DeviceControlRepository); DeviceControlViewModel's
 * repository.
 */
interface ItemRepository {
    suspend fun setLightStatus(id: Long, enabled: Boolean): CResult<Unit>

    suspend fun rebootDevice(id: Long): CResult<Unit>

    suspend fun shutDownDevice(id: Long): CResult<Unit>

    suspend fun queryDeviceVersionList(): CResult<List<DeviceVersionEntity>>

    /** Sends the upgrade command and waits up to 30 s for the device's pushed answer. */
    suspend fun upgradeDeviceVersion(id: Long, name: String, hash: String): CResult<Unit>

    suspend fun turnOnEmergencyMode(id: Long): CResult<Long>

    suspend fun queryEmergencyModeRemainingTime(id: Long): CResult<Long>
}
