package com.kk.trackerkt.messagehandler

import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.message.StateMessage

/**
 * Handler is only for [StateMessage].
 */
 abstract class StateMessageHandler:MessageHandler<StateMessage> {
    override fun getMessageClass(): Class<StateMessage> {
        return StateMessage::class.java
    }

    /**
     * accept if raw message type is 2.
     */
    override fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean {
        // Type 2 alone decides; the full StateMessage is parsed elsewhere from getMessageClass.
        return rawMessage.type == 2
    }
}
