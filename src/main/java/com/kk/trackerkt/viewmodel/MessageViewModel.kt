/*
 * Exposes the message list, the unread count and the mark-as-read action to the UI as LiveData,
 * each backed by one SummaryRepository call inside suspend2LiveData. Marking read first turns the
 * given device entries into state entities and only then calls the repository.
 */
package com.kk.trackerkt.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageStateEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.SummaryRepository
import javax.inject.Inject

/**
 * 消息业务逻辑层
 */
class MessageViewModel @Inject constructor(private val messageRepository: SummaryRepository): BaseViewModel(){
    fun queryMessageList() = suspend2LiveData {
        messageRepository.queryMessageList()
    }

    fun markMessageListAlreadyRead(entityList:List<DeviceInfoEntity>) : LiveData<CResult<Unit>>{
        val messageList = mutableListOf<MessageStateEntity>()
        entityList.forEach {
            // Only entries whose isActive is false are converted; for example, three entries with
            // one inactive give a one-element list.
            if (!it.isActive) {
                val entity =
                    MessageStateEntity(
                        deviceId = it.deviceId,
                        msgId = it.msgId,
                        messageType = it.type
                    )
                //消息标记已读
                entity.markRead()
                // 添加到列表中
                messageList.add(
                    entity
                )
            }
        }
        // When no entry qualifies, including an empty input list, no repository call is made and
        // an already-successful result is returned.
        return if (messageList.isNullOrEmpty()) {
            //没有需要标记的消息
            MutableLiveData(CResult.success(Unit))
        }else{
            // All marked entries are saved together in one markMessageListAlreadyRead call.
            suspend2LiveData {
                messageRepository.markMessageListAlreadyRead(messageList)
            }
        }
    }


    fun queryUnreadMessageCount() = suspend2LiveData {
        messageRepository.queryUnreadMessageCount()
    }
}
