/*
 * Implements DeviceApi by wrapping each call to the injected DevicePowerLightApi service in
 * withToken and reshaping the resulting CResult into the type each method declares. Power and
 * light commands reduce the response to CResult<Unit> via withEmptyData. Version and
 * emergency-mode calls go through mapIfSuccess with a fallback value. The only state is the
 * service, so calls need no particular order.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.DeviceApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.request.DeviceLightRequest
import com.kk.trackerkt.data.server.request.DeviceLightStateRequest
import com.kk.trackerkt.data.server.request.DeviceStateRequest
import com.kk.trackerkt.data.server.request.LightSwitchRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.service.DevicePowerLightApi
import javax.inject.Inject

class DeviceControlApi @Inject constructor(
    private val deviceControlService: DevicePowerLightApi
) : DeviceApi {
    /**
     * A success without a list yields an empty list.
     */
    override suspend fun queryDeviceVersionList(): CResult<List<DeviceVersionEntity>> {
        return withToken {
            deviceControlService.getDeviceFirmwareInfo(LogoutRequest())
        }.mapIfSuccess { emptyList() }
    }

    override suspend fun shutDownDevice(deviceId: Long): CResult<Unit> {
        return withToken {
            // Shutdown and reboot call the same service method; only the factory call,
            // createWithType1 here and createWithType2 in rebootDevice, sets them apart.
            deviceControlService.getPowerSupplyState(DeviceStateRequest.factory.createWithType1(deviceId))
        }.withEmptyData()
    }

    override suspend fun rebootDevice(deviceId: Long): CResult<Unit> {
        return withToken {
            deviceControlService.getPowerSupplyState(DeviceStateRequest.factory.createWithType2(deviceId))
        }.withEmptyData()
    }

    override suspend fun setLightStatus(deviceId: Long, isOn: Boolean): CResult<Unit> {
        return withToken {
            // The isOn flag goes straight into the request, so one endpoint serves both on and
            // off.
            deviceControlService.setLight(LightSwitchRequest(deviceId, isOn))
        }.withEmptyData()
    }

    /**
     * A success without a time reads as 0L.
     */
    override suspend fun queryEmergencyModeRemainingTime(deviceId: Long): CResult<Long> {
        val result = withToken {
            deviceControlService.getEmergencyModeStatus(DeviceLightStateRequest(deviceId))
        }.mapIfSuccess { 0L }

        // This particular reason is reported as zero remaining time
        if (result.isFailure && result.failedReason == R.string.device_emergency_mode_closed) {
            return CResult.success(0L)
        }

        // Every other failure, and any success, reaches the caller unchanged.
        return result
    }

    /**
     * A success without a time reads as 0L.
     */
    override suspend fun turnOnEmergencyMode(deviceId: Long): CResult<Long> {
        return withToken {
            // Unlike the status query, failures here are returned as is, including the
            // emergency-mode-closed reason.
            deviceControlService.setEmergencyMode(DeviceLightRequest(deviceId))
        }.mapIfSuccess { 0L }
    }
}
