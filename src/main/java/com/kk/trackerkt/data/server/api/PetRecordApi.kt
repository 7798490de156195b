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

    suspend fun onRemoveRecord(id: Long): CResult<Unit>

    suspend fun onAddWeight(id: Long, name: String, weight: Double): CResult<DeviceWearerIdentityEntity>

    suspend fun onUpdateRecord(id: Long, setting: DeviceSettingEntity): CResult<Unit>

    suspend fun onGetRecordCount(id: Long): CResult<Long>

    suspend fun onGetRecord(id: Long): CResult<DeviceSettingEntity>

    suspend fun onGetRecordDtl(id: Long, key: String): CResult<String>

    suspend fun onQueryRecords(id: Long): CResult<DeviceConfigEntity>

    suspend fun onQueryDaily(type: String, start: Long, stop: Long): CResult<List<DeviceDistanceEntity>>

    suspend fun onQueryTracks(type: String, start: Long, stop: Long): CResult<List<DeviceDistanceEntity>>

    suspend fun onGetDigest(type: String, id: Long): CResult<DeviceSportEntity>

    suspend fun onListPhoto(type: String, id: Long): CResult<List<DeviceTrackEntity>>

    suspend fun onListImpact(type: String, start: Long, stop: Long): CResult<List<DeviceConsumeEntity>>

    suspend fun onListSleep(type: String, start: Long, stop: Long): CResult<List<DeviceStepEntity>>

    suspend fun onListPhysiology(type: String, start: Long, stop: Long): CResult<List<DeviceDurationEntity>>

    suspend fun onListWarning(type: String, start: Long, stop: Long): CResult<List<DeviceConsumeEntity>>

    suspend fun onListActivity(type: String, start: Long, stop: Long): CResult<List<DeviceTrafficEntity>>

    suspend fun onListRoute(type: String, start: Long, stop: Long): CResult<List<DeviceTrafficEntity>>

    suspend fun onListReminder(type: String, start: Long, stop: Long): CResult<List<DeviceDurationEntity>>

    suspend fun onListRest(type: String, start: Long, stop: Long): CResult<List<DeviceStepEntity>>
}
