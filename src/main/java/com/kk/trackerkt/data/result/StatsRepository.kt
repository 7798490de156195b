package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.DeviceConsumeEntity
import com.kk.trackerkt.data.model.DeviceDistanceEntity
import com.kk.trackerkt.data.model.DeviceDurationEntity
import com.kk.trackerkt.data.model.DeviceSettingEntity
import com.kk.trackerkt.data.model.DeviceSportEntity
import com.kk.trackerkt.data.model.DeviceStepEntity
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.data.model.DeviceTrafficEntity
import com.kk.trackerkt.data.model.DeviceWearerIdentityEntity

/**
 * A device's data, settings and wearer (device.repository.DeviceProfileRepository). The list queries
 * take the device number, the first day shown and the selected (last) day: by week the 7 days up to
 * the selected day, by month the 30 days; traffic by month the days of the 30 days, by year the
 * months of the 12 months.
 */
interface StatsRepository {
    /** The sport data of the day [date]. */
    suspend fun queryDeviceSportData(deviceNo: String, date: Long): CResult<DeviceSportEntity>

    suspend fun queryDeviceRemainingTime(deviceId: Long): CResult<Long>

    suspend fun queryDeviceSetting(deviceId: Long): CResult<DeviceSettingEntity>

    suspend fun queryDeviceStepListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceStepEntity>>

    suspend fun queryDeviceStepListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceStepEntity>>

    suspend fun queryDeviceDistanceListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDistanceEntity>>

    suspend fun queryDeviceDistanceListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDistanceEntity>>

    suspend fun queryDeviceDurationListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDurationEntity>>

    suspend fun queryDeviceDurationListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDurationEntity>>

    suspend fun queryDeviceConsumeListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceConsumeEntity>>

    suspend fun queryDeviceConsumeListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceConsumeEntity>>

    suspend fun queryDeviceTrafficListByYear(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceTrafficEntity>>

    suspend fun queryDeviceTrafficListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceTrafficEntity>>

    /** The track of the day [date]. */
    suspend fun queryDeviceTrackList(deviceNo: String, date: Long): CResult<List<DeviceTrackEntity>>

    suspend fun updateDeviceWearer(deviceId: Long, wearerName: String, weight: Double): CResult<DeviceWearerIdentityEntity>

    /** Uploads the wearer's icon and keeps its address with the device's wearer in the database. */
    suspend fun updateDeviceWearerIcon(deviceId: Long, wearerId: Long, iconFilePath: String): CResult<String>

    suspend fun updateDeviceSetting(deviceId: Long, setting: DeviceSettingEntity): CResult<Unit>

    suspend fun clearDeviceData(deviceId: Long): CResult<Unit>
}
