/*
 * Declares suspend calls for the message list, marking messages read, the unread count and bind
 * requests; all four answer with a CResult.
 */
package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.model.MessageStateEntity

/**
 * The account's messages (device.repository.MessageRepository).
 */
interface SummaryRepository {
    suspend fun queryMessageList(): CResult<List<DeviceInfoEntity>>

    /**
     * The result carries no data, only whether the marking worked.
     */
    suspend fun markMessageListAlreadyRead(list: List<MessageStateEntity>): CResult<Unit>

    suspend fun queryUnreadMessageCount(): CResult<Int>

    /** Other accounts' requests to bind this account's devices. */
    suspend fun queryApplyBindMessageList(): CResult<List<MessageApplyBindEntity>>
}
