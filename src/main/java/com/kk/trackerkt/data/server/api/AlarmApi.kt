package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.model.MessageStateEntity
import com.kk.trackerkt.data.result.CResult

interface AlarmApi {

    suspend fun queryAlarms(): CResult<List<DeviceInfoEntity>>

    suspend fun queryErrorLogin(): CResult<Int>

    suspend fun listAlarmTypes(): CResult<List<MessageApplyBindEntity>>

    suspend fun updateMessages(entityList: List<MessageStateEntity>): CResult<Unit>
}
