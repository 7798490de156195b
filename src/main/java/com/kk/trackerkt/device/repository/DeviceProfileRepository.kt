package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.model.DeviceConsumeEntity
import com.kk.trackerkt.data.model.DeviceDistanceEntity
import com.kk.trackerkt.data.model.DeviceDurationEntity
import com.kk.trackerkt.data.model.DeviceSettingEntity
import com.kk.trackerkt.data.model.DeviceSportEntity
import com.kk.trackerkt.data.model.DeviceStepEntity
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.data.model.DeviceTrafficEntity
import com.kk.trackerkt.data.model.DeviceWearerEntity
import com.kk.trackerkt.data.model.DeviceWearerIdentityEntity
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.StatsRepository
import com.kk.trackerkt.data.server.api.PetRecordApi
import com.kk.trackerkt.data.util.TokenProvider
import javax.inject.Inject

/**
 * 设备数据、设置与佩戴者
 *
 * A device's data, settings and wearer over the device-data api (api.impl.DeviceProfileApiImpl).
 * The list queries pass the first day shown as the request's current date and the selected day as
 * its select date; the api's type-1 requests ask for a week (traffic: the days of a month), its
 * type-2 requests for a month (traffic: the months of a year).
 */
class DeviceProfileRepository @Inject constructor(
    private val deviceDao: DeviceDao,
    private val deviceProfileApi: PetRecordApi,
    private val eventRepository: ActionSource
) : StatsRepository {

    override suspend fun queryDeviceSportData(deviceNo: String, date: Long): CResult<DeviceSportEntity> =
        deviceProfileApi.queryDeviceSportData(deviceNo, date)

    override suspend fun queryDeviceRemainingTime(deviceId: Long): CResult<Long> =
        deviceProfileApi.queryDeviceRemainingTime(deviceId)

    /**
     * The device's setting, with what its product config gives: the standard upload interval and
     * the sleep, SMS, light and Wi-Fi-connect support (fields the setting's own answer leaves out).
     */
    override suspend fun queryDeviceSetting(deviceId: Long): CResult<DeviceSettingEntity> {
        val config = deviceProfileApi.queryDeviceConfig(deviceId)
        if (!config.isSuccess) return CResult.failure(config)
        return deviceProfileApi.queryDeviceSetting(deviceId).mapData {
            it.copy(standardInterval = config.data.standardInterval, sleepSupport = config.data.sleepSupport,
                smsSupport = config.data.smsSupport, lightSupport = config.data.lightSupport,
                isWifiConnectSupport = config.data.wifiConnectSupport)
        }
    }

    override suspend fun queryDeviceStepListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceStepEntity>> =
        deviceProfileApi.listSummaries(deviceNo, startDay, endDay)

    override suspend fun queryDeviceStepListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceStepEntity>> =
        deviceProfileApi.listActivities(deviceNo, startDay, endDay)

    override suspend fun queryDeviceDistanceListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDistanceEntity>> =
        deviceProfileApi.queryRecordsByRange(deviceNo, startDay, endDay)

    override suspend fun queryDeviceDistanceListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDistanceEntity>> =
        deviceProfileApi.queryStepRecords(deviceNo, startDay, endDay)

    override suspend fun queryDeviceDurationListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDurationEntity>> =
        deviceProfileApi.listReminders(deviceNo, startDay, endDay)

    override suspend fun queryDeviceDurationListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceDurationEntity>> =
        deviceProfileApi.listHealthRecords(deviceNo, startDay, endDay)

    override suspend fun queryDeviceConsumeListByWeek(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceConsumeEntity>> =
        deviceProfileApi.listNotes(deviceNo, startDay, endDay)

    override suspend fun queryDeviceConsumeListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceConsumeEntity>> =
        deviceProfileApi.listEvents(deviceNo, startDay, endDay)

    override suspend fun queryDeviceTrafficListByYear(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceTrafficEntity>> =
        deviceProfileApi.listRoutes(deviceNo, startDay, endDay)

    override suspend fun queryDeviceTrafficListByMonth(deviceNo: String, startDay: Long, endDay: Long): CResult<List<DeviceTrafficEntity>> =
        deviceProfileApi.listTracks(deviceNo, startDay, endDay)

    override suspend fun queryDeviceTrackList(deviceNo: String, date: Long): CResult<List<DeviceTrackEntity>> =
        deviceProfileApi.queryDeviceTrackList(deviceNo, date)

    /**
     * The name and weight saved on the server replace those of the wearer stored with the device,
     * when one is stored, and the screens showing the device are told to reload it.
     */
    override suspend fun updateDeviceWearer(deviceId: Long, wearerName: String, weight: Double): CResult<DeviceWearerIdentityEntity> {
        val accountId = TokenProvider.instance.accountId
        return deviceProfileApi.updateDeviceWearer(deviceId, wearerName, weight).suspendMapIfSuccess { identity ->
            updateStoredWearer(accountId, deviceId) { wearer ->
                wearer.wearerName = wearerName
                wearer.wearerWeight = weight
            }
            identity
        }
    }

    /**
     * The icon goes to the server under the wearer's id; the address it answers with replaces the
     * icon of the wearer stored with the device, when one is stored, and the screens showing the
     * device are told to reload it.
     */
    override suspend fun updateDeviceWearerIcon(deviceId: Long, wearerId: Long, iconFilePath: String): CResult<String> {
        val accountId = TokenProvider.instance.accountId
        return deviceProfileApi.updateDeviceWearerIcon(wearerId, iconFilePath).suspendMapIfSuccess { icon ->
            updateStoredWearer(accountId, deviceId) { wearer -> wearer.wearerIcon = icon }
            icon
        }
    }

    /** Applies [change] to the wearer stored with the device, when one is stored, and tells the screens showing the device to reload it. */
    private suspend fun updateStoredWearer(accountId: Long, deviceId: Long, change: (DeviceWearerEntity) -> Unit) {
        deviceDao.getWearer(accountId, deviceId)?.let { wearer ->
            change(wearer)
            deviceDao.updateWearer(accountId, deviceId, wearer)
        }
        eventRepository.getDeviceInfoUpdatedEvent().post(null)
    }

    override suspend fun updateDeviceSetting(deviceId: Long, setting: DeviceSettingEntity): CResult<Unit> =
        deviceProfileApi.updateDeviceSetting(deviceId, setting)

    override suspend fun clearDeviceData(deviceId: Long): CResult<Unit> =
        deviceProfileApi.clearDeviceData(deviceId)
}
