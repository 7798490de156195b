/*
 * Manages a device's safe areas by validating input, calling the position API and, after a
 * successful write, keeping a local cache of opened areas in step. The cache is keyed by the
 * current account id from TokenProvider plus the device id. Each mutating method (create, delete,
 * status change, review) posts a fence-changed event once the API call goes through. Limit and
 * master-data queries are passed straight to the API without caching.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.R
import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.RecordRepository
import com.kk.trackerkt.data.server.api.PositionApi
import com.kk.trackerkt.data.util.TokenProvider
import javax.inject.Inject

/**
 * Implements RecordRepository; the event source, DAO and API are injected rather than built here.
 */
class DeviceAreaRepository @Inject constructor(
    private val eventRepository: ActionSource,
    private val deviceDao: DeviceDao,
    private val deviceAreaApi: PositionApi,
) : RecordRepository {

    /**
     * The name is checked before the address, so an area with both empty reports only the name
     * error. Creation does not touch the cached list; it only posts the fence event inside
     * mapData.
     */
    override suspend fun createDeviceArea(
        deviceIds: LongArray,
        area: DeviceAreaEntity
    ): CResult<List<DeviceAreaEntity>> {
        if (area.displayName.isEmpty()) {
            return CResult.error(R.string.error_toast_invalid_area_name)
        }
        if (area.address.isEmpty()) {
            return CResult.error(R.string.error_toast_invalid_area_address)
        }
        return deviceAreaApi.createDeviceArea(deviceIds, area).mapData {
            eventRepository.getFenceChangedEvent().post(null)
            return@mapData it
        }
    }

    override suspend fun deleteDeviceArea(
        deviceId: Long,
        area: DeviceAreaEntity
    ): CResult<Unit> {
        // Read before the API call so the cache update uses the account that was active when the
        // request started.
        val userId = TokenProvider.instance.accountId
        // The cache work runs inside suspendMapIfSuccess, so a failed delete leaves the cached
        // list unchanged.
        return deviceAreaApi.deleteDeviceArea(deviceId, area).suspendMapIfSuccess {
            val areas = deviceDao.loadOpenedSafeAreaList(userId, deviceId).toMutableList()
            // The cache is rewritten only when an entry was actually removed, but the fence event
            // is posted either way.
            if (areas.removeIf { it.safeAreaId == area.safeAreaId }) {
                deviceDao.sortAndUpdateOpenedSafeAreaList(userId, deviceId, areas)
            }
            eventRepository.getFenceChangedEvent().post(null)
        }
    }

    override suspend fun queryDeviceAreaList(deviceId: Long): CResult<List<DeviceAreaEntity>> {
        val userId = TokenProvider.instance.accountId
        return deviceAreaApi.queryDeviceAreaList(deviceId).suspendMapIfSuccess {
            // Only enabled areas are cached, but the caller gets the full list. For example, if
            // the server returns three areas and one is disabled, two are stored and three are
            // returned.
            deviceDao.sortAndUpdateOpenedSafeAreaList(
                userId, deviceId, it.filter { area -> area.isEnabled }.toMutableList()
            )
            it
        }
    }

    override suspend fun queryDeviceAreaMaxCount(deviceId: Long): CResult<DeviceAreaLimitEntity> {
        return deviceAreaApi.queryDeviceAreaMaxCount(deviceId)
    }

    override suspend fun queryDeviceAreaMasterData(): CResult<List<DeviceAreaMasterEntity>> {
        return deviceAreaApi.queryDeviceAreaMasterData()
    }

    override suspend fun updateDeviceAreaStatus(
        deviceId: Long,
        area: DeviceAreaEntity,
        openArea: Boolean,
    ): CResult<Unit> {
        val userId = TokenProvider.instance.accountId
        val areaId = area.safeAreaId
        return deviceAreaApi.updateDeviceAreaStatus(deviceId, areaId, openArea)
            .suspendMapIfSuccess {
                val openedAreas = deviceDao.loadOpenedSafeAreaList(userId, deviceId).toMutableList()
                // If the area is not cached yet, a copy is added rather than the caller's object,
                // and that entry is then flagged enabled.
                if (openArea) {
                    val openedArea = openedAreas.firstOrNull { it.safeAreaId == areaId }
                        ?: area.copy().let { openedAreas.add(it); it }
                    openedArea.isEnabled = true
                } else {
                    // Closing an area that is not cached removes nothing, but the list is still
                    // rewritten and the event still posted.
                    openedAreas.removeIf { it.safeAreaId == areaId }
                }
                deviceDao.sortAndUpdateOpenedSafeAreaList(userId, deviceId, openedAreas)
                eventRepository.getFenceChangedEvent().post(null)
            }
    }

    override suspend fun createSingleDeviceArea(
        deviceId: Long,
        area: DeviceAreaEntity,
    ): CResult<List<DeviceAreaEntity>> {
        // Delegates so single-device creation gets the same checks and fence event.
        return createDeviceArea(longArrayOf(deviceId), area)
    }

    override suspend fun reviewDeviceArea(deviceId: Long, area: DeviceAreaEntity): CResult<Unit> {
        if (area.displayName.isEmpty()) {
            return CResult.error(R.string.error_toast_invalid_area_name)
        }
        if (area.address.isEmpty()) {
            return CResult.error(R.string.error_toast_invalid_area_address)
        }
        val userId = TokenProvider.instance.accountId
        return deviceAreaApi.reviewDeviceArea(area).suspendMapIfSuccess {
            val areas = deviceDao.loadOpenedSafeAreaList(userId, deviceId).toMutableList()
            // The cached list is rewritten only when the edited area is already in it, but
            // the fence event is posted either way.
            areas.firstOrNull { it.safeAreaId == area.safeAreaId }?.let {
                // The cached entry's name field takes the edited area's displayName; the other
                // fields are copied one to one.
                it.name = area.displayName
                it.address = area.address
                it.latitude = area.latitude
                it.longitude = area.longitude
                it.radius = area.radius
                it.enable = area.enable
                deviceDao.sortAndUpdateOpenedSafeAreaList(userId, deviceId, areas)
            }
            eventRepository.getFenceChangedEvent().post(null)
        }
    }

    /**
     * Devices are queried one at a time. The first failure is returned at once and results already
     * gathered are dropped. An empty array yields an empty map, and a repeated id keeps its last
     * result.
     */
    override suspend fun queryDeviceOpenedAreaList(deviceIds: LongArray): CResult<Map<Long, List<DeviceAreaEntity>>> {
        val map = hashMapOf<Long, List<DeviceAreaEntity>>()
        for (deviceId in deviceIds) {
            val r = queryDeviceOpenedAreaList(deviceId)
            if (r.isSuccess()) {
                map[deviceId] = r.getData()
            } else {
                return CResult.failure(r)
            }
        }
        return CResult.success(map)
    }

    /**
     * Unlike queryDeviceAreaList, this filters to enabled areas without writing the cache.
     */
    suspend fun queryDeviceOpenedAreaList(deviceId: Long): CResult<List<DeviceAreaEntity>> {
        return deviceAreaApi.queryDeviceAreaList(deviceId)
            .mapData { it.filter { area -> area.isEnabled } }
    }

}
