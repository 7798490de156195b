/*
 * Declares suspend calls to list and count alarms, list alarm types and save alarm states, each
 * wrapped in CResult.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.model.MessageStateEntity
import com.kk.trackerkt.data.result.CResult

interface AlarmApi {

    suspend fun listAlarms(): CResult<List<DeviceInfoEntity>>

    suspend fun countAlarms(): CResult<Int>

    suspend fun listAlarmTypes(): CResult<List<MessageApplyBindEntity>>

    /**
     * Sends the whole list in one call; the result carries no payload.
     */
    suspend fun saveAlarms(entityList: List<MessageStateEntity>): CResult<Unit>
}
