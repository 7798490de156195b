/*
 * Declares suspend calls for one device's wearer profile, settings and config, plus many record
 * queries, each returning CResult. The record queries take a type string and either a device id or
 * a start/stop range of Longs. They differ mainly in the entity type they return.
 */
package com.kk.trackerkt.data.server.api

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

interface PetRecordApi {

    suspend fun clearDeviceData(id: Long): CResult<Unit>

    /**
     * Returns the updated wearer identity; weight is passed as a Double.
     */
    suspend fun updateDeviceWearer(id: Long, name: String, weight: Double): CResult<DeviceWearerIdentityEntity>

    suspend fun updateDeviceSetting(id: Long, setting: DeviceSettingEntity): CResult<Unit>

    suspend fun queryDeviceRemainingTime(id: Long): CResult<Long>

    suspend fun queryDeviceSetting(id: Long): CResult<DeviceSettingEntity>

    /**
     * Takes a key string and yields a String payload.
     */
    suspend fun updateDeviceWearerIcon(id: Long, key: String): CResult<String>

    suspend fun queryDeviceConfig(id: Long): CResult<DeviceConfigEntity>

    /**
     * queryRecordsByRange and queryStepRecords share one signature and one element type,
     * DeviceDistanceEntity.
     */
    suspend fun queryRecordsByRange(type: String, start: Long, stop: Long): CResult<List<DeviceDistanceEntity>>

    suspend fun queryStepRecords(type: String, start: Long, stop: Long): CResult<List<DeviceDistanceEntity>>

    /**
     * These two take a device id instead of a time range.
     */
    suspend fun queryDeviceSportData(type: String, id: Long): CResult<DeviceSportEntity>

    suspend fun queryDeviceTrackList(type: String, id: Long): CResult<List<DeviceTrackEntity>>

    /**
     * The range-listing calls from here on pair up by element type. Events and notes give
     * DeviceConsumeEntity, and summaries and activities give DeviceStepEntity. Health records and
     * reminders give DeviceDurationEntity, and tracks and routes give DeviceTrafficEntity.
     */
    suspend fun listEvents(type: String, start: Long, stop: Long): CResult<List<DeviceConsumeEntity>>

    suspend fun listSummaries(type: String, start: Long, stop: Long): CResult<List<DeviceStepEntity>>

    suspend fun listHealthRecords(type: String, start: Long, stop: Long): CResult<List<DeviceDurationEntity>>

    suspend fun listNotes(type: String, start: Long, stop: Long): CResult<List<DeviceConsumeEntity>>

    suspend fun listTracks(type: String, start: Long, stop: Long): CResult<List<DeviceTrafficEntity>>

    suspend fun listRoutes(type: String, start: Long, stop: Long): CResult<List<DeviceTrafficEntity>>

    suspend fun listReminders(type: String, start: Long, stop: Long): CResult<List<DeviceDurationEntity>>

    suspend fun listActivities(type: String, start: Long, stop: Long): CResult<List<DeviceStepEntity>>
}
