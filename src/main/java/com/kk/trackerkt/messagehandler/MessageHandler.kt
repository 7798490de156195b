package com.kk.trackerkt.messagehandler

import com.kk.trackerkt.message.BaseMessage

/**
 * Handler of push message.
 *
 * @param T message class type.
 */
interface MessageHandler<T> {
    /**
     * return the class of message that handler can handle.
     *
     * @return class of message that handler can handle.
     */
    fun getMessageClass(): Class<T>

    /**
     * used to judge whether handler can handle a message.
     *
     * @param rawMessage the message to be checked.
     * @param rawJson the raw json of message, uses it to parse json to sub-message
     * @return true if this handler can handle, otherwise false.
     */
    fun accepts(rawMessage: BaseMessage, rawJson: String): Boolean

    /**
     * called when a message accepted by this handler came.
     *
     * @param message accepted message.
     */
    fun onProcess(message: T)
}
