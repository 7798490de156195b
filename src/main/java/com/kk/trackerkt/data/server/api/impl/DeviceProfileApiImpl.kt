/*
 * Implements PetRecordApi by building a request object for each call, sending it to DeviceDataApi
 * (or to IconUploadApi for the icon) inside runCall, and returning the outcome as a CResult. Most
 * list queries share one of five private helpers, each tied to one request type and one service
 * endpoint, so the public methods that share a helper differ only in whether createWithType1 or
 * createWithType2 builds the request. Every read gives fallbackDefault a value: an empty list, 0L,
 * an empty string or a newly built entity. The list and sport queries then pass their data through
 * mapSuccess, which raises negative numeric fields to zero in place. Apart from the two injected
 * services the class keeps no state, so its calls need no set order.
 */
package com.kk.trackerkt.data.server.api.impl

import app.geo.coords.CoordTransform
import com.kk.trackerkt.data.model.DeviceConfigEntity
import com.kk.trackerkt.data.model.DeviceConsumeEntity
import com.kk.trackerkt.data.model.DeviceDistanceEntity
import com.kk.trackerkt.data.model.DeviceDurationEntity
import com.kk.trackerkt.data.model.DeviceSettingEntity
import com.kk.trackerkt.data.model.DeviceSportEntity
import com.kk.trackerkt.data.model.DeviceStepEntity
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.data.model.DeviceTrafficEntity
import com.kk.trackerkt.data.model.DeviceWearerIdentityEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.MultipartBodyBuilder
import com.kk.trackerkt.data.server.api.PetRecordApi
import com.kk.trackerkt.data.server.coroutine.runCall
import com.kk.trackerkt.data.server.request.DeviceDateRequest
import com.kk.trackerkt.data.server.request.DeviceHeartRateRequest
import com.kk.trackerkt.data.server.request.DeviceIdHolder
import com.kk.trackerkt.data.server.request.DeviceRequest
import com.kk.trackerkt.data.server.request.DeviceRouteRequest
import com.kk.trackerkt.data.server.request.DeviceSelectDateRequest
import com.kk.trackerkt.data.server.request.DeviceSettingRequest
import com.kk.trackerkt.data.server.request.DeviceSleepRequest
import com.kk.trackerkt.data.server.request.DeviceStepRequest
import com.kk.trackerkt.data.server.request.DeviceTrackRequest
import com.kk.trackerkt.data.server.request.WearerRequest
import com.kk.trackerkt.data.server.service.DeviceDataApi
import com.kk.trackerkt.data.server.service.IconUploadApi
import java.io.File
import javax.inject.Inject

class DeviceProfileApiImpl @Inject constructor(
    private val iconService: IconUploadApi,
    private val deviceProfileService: DeviceDataApi
) : PetRecordApi {

    /**
     * accountId is sent as deviceNo, deviceId as currentDate and startTimestamp as selectDate;
     * this call and queryStepRecords both use queryDeviceDistanceList, this one with the Type1
     * request and that one with Type2.
     */
    override suspend fun queryRecordsByRange(
        accountId: String,
        deviceId: Long,
        startTimestamp: Long
    ): CResult<List<DeviceDistanceEntity>> = queryDeviceDistanceList(
        DeviceRouteRequest.factory.createWithType1(
            deviceNo = accountId,
            currentDate = deviceId,
            selectDate = startTimestamp
        )
    )

    /**
     * accountId goes out as deviceId and accountSession as wearerName, while weight passes
     * unchanged; the value given to fallbackDefault is a new DeviceWearerIdentityEntity.
     */
    override suspend fun updateDeviceWearer(
        accountId: Long,
        accountSession: String,
        weight: Double
    ): CResult<DeviceWearerIdentityEntity> = runCall {
        deviceProfileService.updatePetInfo(
            WearerRequest(
                deviceId = accountId,
                wearerName = accountSession,
                weight = weight
            )
        )
    }.fallbackDefault(defaultProvider = { DeviceWearerIdentityEntity() })

    /**
     * The value given to fallbackDefault here is 0L.
     */
    override suspend fun queryDeviceRemainingTime(accountId: Long): CResult<Long> = runCall {
        deviceProfileService.getVipTime(
            DeviceRequest(
                deviceId = accountId
            )
        )
    }.fallbackDefault(defaultProvider = { 0L })

    /**
     * asEmptyCResult turns the call into a CResult<Unit>, so callers learn only whether it
     * succeeded and never see a response body.
     */
    override suspend fun clearDeviceData(accountId: Long): CResult<Unit> = runCall {
        deviceProfileService.clearDeviceData(
            DeviceRequest(
                deviceId = accountId
            )
        )
    }.asEmptyCResult()

    /**
     * listEvents and listNotes both reach queryDeviceConsumeList; this one builds the Type2 track
     * request and passes groupId as currentDate.
     */
    override suspend fun listEvents(
        accountId: String,
        groupId: Long,
        selectDate: Long
    ): CResult<List<DeviceConsumeEntity>> = queryDeviceConsumeList(
        DeviceTrackRequest.factory.createWithType2(
            deviceNo = accountId,
            currentDate = groupId,
            selectDate = selectDate
        )
    )

    /**
     * listTracks and listRoutes both reach queryDeviceTrafficList; this one uses the Type1 sleep
     * request.
     */
    override suspend fun listTracks(
        accountId: String,
        deviceId: Long,
        selectDate: Long
    ): CResult<List<DeviceTrafficEntity>> = queryDeviceTrafficList(
        DeviceSleepRequest.factory.createWithType1(
            deviceNo = accountId,
            currentDate = deviceId,
            selectDate = selectDate
        )
    )

    /**
     * Same path as listTracks, except that the request comes from createWithType2 and
     * wearerAccountId goes in as currentDate.
     */
    override suspend fun listRoutes(
        accountId: String,
        wearerAccountId: Long,
        selectDate: Long
    ): CResult<List<DeviceTrafficEntity>> = queryDeviceTrafficList(
        DeviceSleepRequest.factory.createWithType2(
            deviceNo = accountId,
            currentDate = wearerAccountId,
            selectDate = selectDate
        )
    )

    override suspend fun queryStepRecords(
        accountId: String,
        deviceId: Long,
        selectDate: Long
    ): CResult<List<DeviceDistanceEntity>> = queryDeviceDistanceList(
        DeviceRouteRequest.factory.createWithType2(
            deviceNo = accountId,
            currentDate = deviceId,
            selectDate = selectDate
        )
    )

    /**
     * The whole setting entity is sent inside DeviceSettingRequest, and the reply is reduced to
     * Unit.
     */
    override suspend fun updateDeviceSetting(accountId: Long, setting: DeviceSettingEntity): CResult<Unit> = runCall {
        deviceProfileService.setDeviceState(
            DeviceSettingRequest(
                deviceId = accountId,
                settingEntity = setting
            )
        )
    }.asEmptyCResult()

    /**
     * listSummaries and listActivities both reach queryDeviceStepList through a heart-rate
     * request, Type1 here and Type2 in listActivities.
     */
    override suspend fun listSummaries(
        accountId: String,
        deviceId: Long,
        startTimestamp: Long
    ): CResult<List<DeviceStepEntity>> = queryDeviceStepList(
        DeviceHeartRateRequest.factory.createWithType1(
            deviceNo = accountId,
            currentDate = deviceId,
            selectDate = startTimestamp
        )
    )

    /**
     * listHealthRecords and listReminders share queryDeviceDurationList; this one builds the Type2
     * step request.
     */
    override suspend fun listHealthRecords(
        accountId: String,
        groupId: Long,
        selectDate: Long
    ): CResult<List<DeviceDurationEntity>> = queryDeviceDurationList(
        DeviceStepRequest.factory.createWithType2(
            deviceNo = accountId,
            currentDate = groupId,
            selectDate = selectDate
        )
    )

    override suspend fun listActivities(
        accountId: String,
        deviceId: Long,
        selectDate: Long
    ): CResult<List<DeviceStepEntity>> = queryDeviceStepList(
        DeviceHeartRateRequest.factory.createWithType2(
            deviceNo = accountId,
            currentDate = deviceId,
            selectDate = selectDate
        )
    )

    /**
     * The only track query that takes no numeric id, so it uses DeviceSelectDateRequest.
     * fallbackDefault runs before mapSuccess, which means the filter sees only real data; filter
     * makes a new list and onEach then edits the kept items. Example: three points, one failing
     * isInChina, one with stayTimeSeconds -30, gives two points, and the negative one now reads 0.
     */
    override suspend fun queryDeviceTrackList(accountId: String, selectDate: Long): CResult<List<DeviceTrackEntity>> = runCall {
        deviceProfileService.getHistoryRoute(
            DeviceSelectDateRequest(
                deviceNo = accountId,
                selectDate = selectDate
            )
        )
    }.fallbackDefault(defaultProvider = { emptyList() })
        .mapSuccess(transform = { data ->
            // keeps only the points that pass the coordinate check
            data.filter { item ->
                CoordTransform.isInChina(item.latitude, item.longitude)
            }.onEach { item ->
                if (item.stayTimeSeconds < 0L) {
                    // The entity is changed in place, so every holder of this same object sees 0
                    // and not the old negative value.
                    item.stayTimeSeconds = 0L
                }
            }
        })

    /**
     * deviceId is sent as currentDate. Each field is checked on its own and the same object is
     * returned, so consume -1.5, duration 600, distance -0.2 comes back as 0.0, 600, 0.0. A NaN
     * value is not below zero and so passes through unchanged.
     */
    override suspend fun queryDeviceSportData(accountId: String, deviceId: Long): CResult<DeviceSportEntity> = runCall {
        deviceProfileService.getCurrentExerciseData(
            DeviceDateRequest(
                deviceNo = accountId,
                currentDate = deviceId
            )
        )
    }.fallbackDefault(defaultProvider = { DeviceSportEntity() })
        .mapSuccess(transform = { data ->
            if (data.consume < 0.0) {
                data.consume = 0.0
            }
            if (data.duration < 0L) {
                data.duration = 0L
            }
            if (data.distance < 0.0) {
                data.distance = 0.0
            }
            data
        })

    override suspend fun listNotes(
        accountId: String,
        wearerAccountId: Long,
        selectDate: Long
    ): CResult<List<DeviceConsumeEntity>> = queryDeviceConsumeList(
        DeviceTrackRequest.factory.createWithType1(
            deviceNo = accountId,
            currentDate = wearerAccountId,
            selectDate = selectDate
        )
    )

    override suspend fun listReminders(
        accountId: String,
        wearerAccountId: Long,
        selectDate: Long
    ): CResult<List<DeviceDurationEntity>> = queryDeviceDurationList(
        DeviceStepRequest.factory.createWithType1(
            deviceNo = accountId,
            currentDate = wearerAccountId,
            selectDate = selectDate
        )
    )

    /**
     * Reads the setting with a DeviceRequest, and the value given to fallbackDefault is a new
     * DeviceSettingEntity.
     */
    override suspend fun queryDeviceSetting(accountId: Long): CResult<DeviceSettingEntity> = runCall {
        deviceProfileService.getDeviceState(
            DeviceRequest(
                deviceId = accountId
            )
        )
    }.fallbackDefault(defaultProvider = { DeviceSettingEntity() })

    /**
     * Unlike the other id calls this one wraps the id in DeviceIdHolder, not DeviceRequest.
     */
    override suspend fun queryDeviceConfig(accountId: Long): CResult<DeviceConfigEntity> = runCall {
        deviceProfileService.getDeviceConfig(
            DeviceIdHolder(
                deviceId = accountId
            )
        )
    }.fallbackDefault(defaultProvider = { DeviceConfigEntity() })

    /**
     * path is wrapped in a File and passed with accountId to
     * MultipartBodyBuilder.buildPhotoUploadBody; success carries the String from uploadPetIcon,
     * and the value given to fallbackDefault is an empty string.
     */
    override suspend fun updateDeviceWearerIcon(accountId: Long, path: String): CResult<String> = runCall {
        iconService.uploadPetIcon(
            MultipartBodyBuilder.buildPhotoUploadBody(
                id = accountId,
                iconFile = File(path)
            )
        )
    }.fallbackDefault(defaultProvider = { "" })

    /**
     * Shared by listEvents and listNotes. onEach returns the same list after editing its items, so
     * a consume of -2.0 is stored as 0.0 and 3.5 stays 3.5.
     */
    private suspend fun queryDeviceConsumeList(request: DeviceTrackRequest): CResult<List<DeviceConsumeEntity>> = runCall {
        deviceProfileService.getExerciseEnergy(request)
    }.fallbackDefault(defaultProvider = { emptyList() })
        .mapSuccess(transform = { data ->
            data.onEach { consume ->
                if (consume.consume < 0) {
                    consume.consume = 0.0
                }
            }
        })

    /**
     * Shared by queryRecordsByRange and queryStepRecords; a negative distance is set to 0.0 on the
     * item itself before the list is returned.
     */
    private suspend fun queryDeviceDistanceList(request: DeviceRouteRequest): CResult<List<DeviceDistanceEntity>> = runCall {
        deviceProfileService.getExerciseDistance(request)
    }.fallbackDefault(defaultProvider = { emptyList() })
        .mapSuccess(transform = { data ->
            data.onEach { distance ->
                if (distance.distance < 0) {
                    distance.distance = 0.0
                }
            }
        })

    /**
     * Shared by listHealthRecords and listReminders; exerciseTime below zero, such as -60, becomes
     * 0, while 0 and positive values stay as they are.
     */
    private suspend fun queryDeviceDurationList(request: DeviceStepRequest): CResult<List<DeviceDurationEntity>> = runCall {
        deviceProfileService.getExerciseTime(request)
    }.fallbackDefault(defaultProvider = { emptyList() })
        .mapSuccess(transform = { data ->
            data.onEach { duration ->
                if (duration.exerciseTime < 0L) {
                    duration.exerciseTime = 0L
                }
            }
        })

    /**
     * Shared by listSummaries and listActivities; a negative stepCount is written back as 0 on
     * each item.
     */
    private suspend fun queryDeviceStepList(request: DeviceHeartRateRequest): CResult<List<DeviceStepEntity>> = runCall {
        deviceProfileService.getSteps(request)
    }.fallbackDefault(defaultProvider = { emptyList() })
        .mapSuccess(transform = { data ->
            data.onEach { step ->
                if (step.stepCount < 0) {
                    step.stepCount = 0
                }
            }
        })

    /**
     * Shared by listTracks and listRoutes; the service's traffic records come back with both
     * counters made non-negative.
     */
    private suspend fun queryDeviceTrafficList(request: DeviceSleepRequest): CResult<List<DeviceTrafficEntity>> = runCall {
        deviceProfileService.getTrafficInfo(request)
    }.fallbackDefault(defaultProvider = { emptyList() })
        .mapSuccess(transform = { data ->
            data.onEach { traffic ->
                if (traffic.operatorTraffic < 0L) {
                    traffic.operatorTraffic = 0L
                }
                // The two counters are checked separately, so operatorTraffic -10 with wifiTraffic
                // 500 becomes 0 and 500.
                if (traffic.wifiTraffic < 0L) {
                    traffic.wifiTraffic = 0L
                }
            }
        })
}
