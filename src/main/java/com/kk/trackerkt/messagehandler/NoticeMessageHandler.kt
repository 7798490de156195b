package com.kk.trackerkt.messagehandler

import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.message.NoticeMessage

/**
 * Handler only for [NoticeMessage].
 */
 abstract class NoticeMessageHandler : MessageHandler<NoticeMessage> {

    override fun getMessageClass(): Class<NoticeMessage> {
        return NoticeMessage::class.java
    }

    /**
     * accept if raw message type is 0.
     */
    override fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean {
        // Only the base type is checked; rawJson is ignored and subclasses supply onProcess.
        return rawMessage.type == 0
    }
}
