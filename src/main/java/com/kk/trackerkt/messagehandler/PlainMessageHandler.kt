package com.kk.trackerkt.messagehandler

import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.message.PlainMessage

/**
 * Handler only for [PlainMessage]
 */
 abstract class PlainMessageHandler : MessageHandler<PlainMessage> {

    override fun getMessageClass(): Class<PlainMessage> {
        return PlainMessage::class.java
    }

    /**
     * accept if raw message type is 8.
     */
    override fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean {
        // Type 8 alone decides; rawJson is ignored and subclasses supply onProcess.
        return rawMessage.type == 8
    }
}
