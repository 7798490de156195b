/*
 * Each AlarmApi call builds a request body, runs the matching message-service call inside
 * withToken so it goes out with the account's access token, and then shapes the CResult. The three
 * queries pass mapIfSuccess an empty list or 0, and the state update goes through withEmptyData.
 * The queries all send a bare LogoutRequest as their body.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.model.MessageStateEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.AlarmApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.UpdateMessageStateRequest
import javax.inject.Inject

/**
 * Implements AlarmApi over the message service: the account's messages, its unread count, the
 * bind requests waiting for it, and read-state changes.
 */
class MessageApi @Inject constructor(
    private val messageService: com.kk.trackerkt.data.server.service.MessageApi
) : AlarmApi {

    override suspend fun listAlarms(): CResult<List<DeviceInfoEntity>> = withToken {
        messageService.getMessageStates(LogoutRequest())
    }.mapIfSuccess { emptyList() }

    override suspend fun countAlarms(): CResult<Int> = withToken {
        messageService.getUnreadNoticeCount(LogoutRequest())
    }.mapIfSuccess { 0 }

    override suspend fun listAlarmTypes(): CResult<List<MessageApplyBindEntity>> = withToken {
        messageService.getBoundRequests(LogoutRequest())
    }.mapIfSuccess { emptyList() }

    /**
     * Sends the whole list in one request, and withEmptyData drops any response data, so callers
     * see only success or failure.
     */
    override suspend fun saveAlarms(entityList: List<MessageStateEntity>): CResult<Unit> = withToken {
        messageService.updateMessageState(UpdateMessageStateRequest(entityList))
    }.withEmptyData()
}
