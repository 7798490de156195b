/*
 * Declares suspend device-control calls for versions, shutdown, reboot, light status and emergency
 * mode.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.data.result.CResult

interface DeviceApi {

    suspend fun queryDeviceVersionList(): CResult<List<DeviceVersionEntity>?>

    suspend fun shutDownDevice(deviceId: Long): CResult<Unit>

    suspend fun rebootDevice(deviceId: Long): CResult<Unit>

    suspend fun setLightStatus(id: Long, onLine: Boolean): CResult<Unit>

    /**
     * Both emergency-mode calls take a device id and yield a Long payload.
     */
    suspend fun queryEmergencyModeRemainingTime(id: Long): CResult<Long>

    suspend fun turnOnEmergencyMode(id: Long): CResult<Long>
}
