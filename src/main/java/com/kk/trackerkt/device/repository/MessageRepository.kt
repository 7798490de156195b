/*
 * Serves message data from AlarmApi, passing most results through unchanged. queryMessageList is
 * the exception: on success it fills each entry's cachedText with the wearerIcon of that device's
 * wearer stored locally for the current account, looked up through DeviceDao.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.database.dao.DeviceDao
import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.model.MessageStateEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.SummaryRepository
import com.kk.trackerkt.data.server.api.AlarmApi
import com.kk.trackerkt.data.util.TokenProvider
import javax.inject.Inject

class MessageRepository @Inject constructor(
    private val deviceDao: DeviceDao,
    private val messageApi: AlarmApi,
) : SummaryRepository {

    override suspend fun queryUnreadMessageCount(): CResult<Int> {
        return  messageApi.countAlarms()
    }

    override suspend fun markMessageListAlreadyRead(list: List<MessageStateEntity>): CResult<Unit> {
        return  messageApi.saveAlarms(list)
    }

    override suspend fun queryMessageList(): CResult<List<DeviceInfoEntity>> {
        // The account id is read once, before the network call, and used for every lookup.
        val accountId = TokenProvider.instance.accountId
        return  messageApi.listAlarms()
            .suspendMapIfSuccess {
                // Entries whose wearer is not found keep their cachedText; the list is changed in
                // place and returned.
                for (entity in it) {
                    deviceDao.getWearer(accountId, entity.deviceId)?.let {
                        entity.cachedText = it.wearerIcon
                    }
                }
                it
            }
    }

    override suspend fun queryApplyBindMessageList(): CResult<List<MessageApplyBindEntity>> {
        return  messageApi.listAlarmTypes()
    }
}
