/*
 * Implements PositionApi on top of the injected SafeAreaApi service. Each method wraps its
 * arguments in a request object, runs the service call inside withToken (or withoutToken for the
 * max-count query), and then shapes the outcome into the interface's CResult type. Calls that
 * return Unit go through withEmptyData, and the rest go through mapIfSuccess. The class holds no
 * state besides the service.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.PositionApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.DeviceRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.SafeAreaAddRequest
import com.kk.trackerkt.data.server.request.SafeAreaRequest
import com.kk.trackerkt.data.server.request.SafeAreaUpdateRequest
import com.kk.trackerkt.data.server.request.UpdateDeviceAreaStatusRequest
import com.kk.trackerkt.data.server.service.SafeAreaApi
import javax.inject.Inject

class DeviceAreaApiImpl @Inject constructor(private val deviceAreaService: SafeAreaApi) : PositionApi {


    override suspend fun createDeviceArea(deviceId: LongArray, positionEntity: DeviceAreaEntity):
            CResult<List<DeviceAreaEntity>> = withToken {
        // The whole deviceId array goes in as deviceIds, so one request targets several devices
        // with the same area entity.
        deviceAreaService.addSafeArea(SafeAreaRequest(deviceIds = deviceId, entity = positionEntity))
    }.mapIfSuccess {
        listOf()
    }

    override suspend fun deleteDeviceArea(positionId: Long, positionEntity: DeviceAreaEntity):
            CResult<Unit> = withToken {
        deviceAreaService.deleteSafeArea(
            SafeAreaUpdateRequest(deviceId = positionId, entity = positionEntity)
        )
    }.withEmptyData()

    override suspend fun queryDeviceAreaList(deviceId: Long): CResult<List<DeviceAreaEntity>> = withToken {
        deviceAreaService.getSafeAreas(DeviceRequest(deviceId))
    }.mapIfSuccess {
        listOf()
    }

    /**
     * This is the only call made through withoutToken instead of withToken.
     */
    override suspend fun queryDeviceAreaMaxCount(positionId: Long): CResult<DeviceAreaLimitEntity> = withoutToken {
        deviceAreaService.getMaxSafeAreaValue()
    }.mapIfSuccess {
        DeviceAreaLimitEntity()
    }

    override suspend fun queryDeviceAreaMasterData(): CResult<List<DeviceAreaMasterEntity>> = withToken {
        // The body is a freshly built LogoutRequest, so this query needs no argument from the
        // caller.
        deviceAreaService.getSafeAreasForDevice(LogoutRequest())
    }.mapIfSuccess {
        listOf()
    }

    override suspend fun updateDeviceAreaStatus(deviceId: Long, positionId: Long, action: Boolean):
            CResult<Unit> = withToken {
        // The Boolean action becomes the request's enable flag, and positionId is sent as
        // safeAreaId.
        deviceAreaService.updateSafeAreaStatus(
            UpdateDeviceAreaStatusRequest(deviceId = deviceId, safeAreaId = positionId, enable = action)
        )
    }.withEmptyData()

    override suspend fun reviewDeviceArea(deviceAreaEntity: DeviceAreaEntity):
            CResult<Unit> = withToken {
        // The full entity is sent as a SafeAreaAddRequest to updateSafeArea, and only a Unit
        // outcome comes back.
        deviceAreaService.updateSafeArea(
            SafeAreaAddRequest(entity = deviceAreaEntity)
        )
    }.withEmptyData()
}
