package com.kk.trackerkt.messagehandler

import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.message.StepMessage

/**
 * Handler only for [StepMessage]
 */
 abstract class StepMessageHandler: MessageHandler<StepMessage> {
    override fun getMessageClass(): Class<StepMessage> {
        return StepMessage::class.java
    }

    /**
     * accept if raw message type is 4.
     */
    override fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean {
        // Type 4 alone decides; rawJson is ignored and subclasses supply onProcess.
        return rawMessage.type == 4
    }
}
