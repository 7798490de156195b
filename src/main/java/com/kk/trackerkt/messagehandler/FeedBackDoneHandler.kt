/*
 * Claims type 6 feedback whose cmdType is 4 by parsing the raw JSON a second time as
 * FeedBackMessage. onProcess is empty, so a subclass must supply the action.
 */
package com.kk.trackerkt.messagehandler

import com.google.gson.Gson
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.trackerkt.message.BaseMessage
import com.kk.trackerkt.message.FeedBackMessage

/**
 * 上报设备指令执行
 *
 * report device command done
 */
open class FeedBackDoneHandler : MessageHandler<FeedBackMessage> {
    private val gson: Gson = GsonProvider.createGson()

    override fun getMessageClass(): Class<FeedBackMessage> {
        return FeedBackMessage::class.java
    }

    override fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean {
        // Checking the type first skips JSON parsing for every other message type.
        return if (rawMessage.type != 6) {
            false
        } else gson.fromJson(rawJson, FeedBackMessage::class.java).cmdType == 4
    }

    override fun onProcess(message: FeedBackMessage) {}
}
