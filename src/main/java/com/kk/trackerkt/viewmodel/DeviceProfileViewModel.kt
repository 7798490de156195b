package com.kk.trackerkt.viewmodel

import androidx.core.util.Pair
import androidx.lifecycle.LiveData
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
import com.kk.trackerkt.data.result.StatsRepository
import javax.inject.Inject

/**
 * Each method wraps one repository call, or two chained calls, in suspend2LiveData and returns
 * that LiveData to the caller.
 */
class DeviceProfileViewModel @Inject constructor(
    private val deviceProfileRepository: StatsRepository
) : BaseViewModel() {

    fun queryDeviceSportData(
        deviceNo: String,
        type: Long
    ): LiveData<CResult<DeviceSportEntity>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceSportData(deviceNo, type)
    }

    // Loads the remaining time first, then the device setting; fails on the first failed request
    fun queryDeviceSettingAndRemainingTime(
        deviceId: Long,
    ): LiveData<CResult<Pair<DeviceSettingEntity, Long>>> = suspend2LiveData {
        // The queryDeviceRemainingTime result becomes Pair.second, the remaining time; Pair.first holds the
        // setting, even though the setting is fetched second.
        val settingResp = deviceProfileRepository.queryDeviceRemainingTime(deviceId)
        if (settingResp.isSuccess()) {
            // Only reached when the first result's isSuccess() is true; otherwise queryDeviceSetting
            // is never requested.
            val userResp = deviceProfileRepository.queryDeviceSetting(deviceId)
            if (userResp.isSuccess()) {
                CResult.success(Pair(userResp.data, settingResp.data))
            } else {
                CResult.castFailure(userResp)
            }
        } else {
            // castFailure re-types the queryDeviceRemainingTime result to the pair result type, so observers get
            // it without a setting request being made.
            CResult.castFailure(settingResp)
        }
    }

    fun queryDeviceRemainingTime(
        deviceId: Long
    ): LiveData<CResult<Long>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceRemainingTime(deviceId)
    }

    fun queryDeviceStepListByWeek(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceStepEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceStepListByWeek(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceStepListByMonth(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceStepEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceStepListByMonth(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceDistanceListByWeek(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceDistanceEntity>>> = suspend2LiveData {
        // The week and month distance queries use different repository methods (queryDeviceDistanceListByWeek
        // and queryDeviceDistanceListByMonth) over the same day range arguments.
        deviceProfileRepository.queryDeviceDistanceListByWeek(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceDistanceListByMonth(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceDistanceEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceDistanceListByMonth(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceDurationListByWeek(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceDurationEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceDurationListByWeek(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceDurationListByMonth(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceDurationEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceDurationListByMonth(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceConsumeListByWeek(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceConsumeEntity>>> = suspend2LiveData {
        // The weekly consume list comes from queryDeviceConsumeListByWeek, while the monthly one uses
        // queryDeviceConsumeListByMonth.
        deviceProfileRepository.queryDeviceConsumeListByWeek(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceConsumeListByMonth(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceConsumeEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceConsumeListByMonth(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun updateDeviceWearer(
        deviceId: Long,
        wearerName: String,
        deviceValue: Double
    ): LiveData<CResult<DeviceWearerIdentityEntity>> = suspend2LiveData {
        deviceProfileRepository.updateDeviceWearer(
            deviceId,
            wearerName,
            deviceValue
        )
    }

    fun updateDeviceWearerIcon(
        deviceId: Long,
        deviceWearerId: Long,
        iconFilePath: String
    ): LiveData<CResult<String>> = suspend2LiveData {
        deviceProfileRepository.updateDeviceWearerIcon(
            deviceId,
            deviceWearerId,
            iconFilePath
        )
    }

    // Updates the wearer profile, then uploads the icon only if the profile update succeeded
    fun updateDeviceWearerProfileAndIcon(
        deviceId: Long,
        deviceWearerId: Long,
        wearerName: String,
        deviceValue: Double,
        iconFilePath: String
    ): LiveData<CResult<Unit>> = suspend2LiveData {
        // updateDeviceWearer is keyed by deviceId alone; deviceWearerId is passed only to the icon call.
        val userResp = deviceProfileRepository.updateDeviceWearer(
            deviceId,
            wearerName,
            deviceValue
        )
        // updateDeviceWearerIcon runs only when the updateDeviceWearer result's isSuccess() is true; otherwise
        // that result is recast to Unit and no icon is sent.
        if (userResp.isSuccess()) {
            // mapData {} drops the String from updateDeviceWearerIcon so this method's result type stays
            // Unit.
            deviceProfileRepository.updateDeviceWearerIcon(
                deviceId,
                deviceWearerId,
                iconFilePath
            ).mapData {}
        } else {
            CResult.castFailure(userResp)
        }
    }

    fun updateDeviceSetting(
        deviceId: Long,
        entity: DeviceSettingEntity
    ): LiveData<CResult<Unit>> = suspend2LiveData {
        deviceProfileRepository.updateDeviceSetting(
            deviceId,
            entity
        )
    }

    fun clearDeviceData(
        deviceId: Long
    ): LiveData<CResult<Unit>> = suspend2LiveData {
        deviceProfileRepository.clearDeviceData(deviceId)
    }

    fun queryDeviceTrackList(
        deviceNo: String,
        startTimeStamp: Long
    ): LiveData<CResult<List<DeviceTrackEntity>>> = suspend2LiveData {
        // Takes only a start time stamp; no end bound is passed to queryDeviceTrackList.
        deviceProfileRepository.queryDeviceTrackList(
            deviceNo,
            startTimeStamp
        )
    }

    fun queryDeviceTrafficListByYear(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceTrafficEntity>>> = suspend2LiveData {
        // The yearly traffic list uses queryDeviceTrafficListByYear, while the monthly one uses
        // queryDeviceTrafficListByMonth.
        deviceProfileRepository.queryDeviceTrafficListByYear(
            deviceNo,
            startDay,
            endDay
        )
    }

    fun queryDeviceTrafficListByMonth(
        deviceNo: String,
        startDay: Long,
        endDay: Long
    ): LiveData<CResult<List<DeviceTrafficEntity>>> = suspend2LiveData {
        deviceProfileRepository.queryDeviceTrafficListByMonth(
            deviceNo,
            startDay,
            endDay
        )
    }

}
