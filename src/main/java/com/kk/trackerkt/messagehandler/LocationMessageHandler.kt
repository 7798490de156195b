package com.kk.trackerkt.messagehandler

import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.message.LocationMessage

/**
 * Handler only for [LocationMessage]
 */
abstract class LocationMessageHandler : MessageHandler<LocationMessage> {
    override fun getMessageClass(): Class<LocationMessage> {
        return LocationMessage::class.java
    }

    /**
     * accept if raw message type is 1.
     */
    override fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean {
        // Decided from the already parsed base type alone; rawJson is never read here.
        return rawMessage.type == 1
    }
}
