/*
 * Gson-mapped read state of one message, keyed by deviceId and msgId; all fields are private and
 * markRead is the only mutator.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class MessageStateEntity(
    @SerializedName("deviceId")
    private val deviceId: Long = 0L,
    @SerializedName("msgId")
    private val msgId: String = "",
    @SerializedName("readState")
    private var readState: Int = 0,
    @SerializedName("type")
    private val messageType: Int = 0,
) {
    /**
     * Sets readState to 1 on this instance rather than returning a copy.
     */
    fun markRead() {
        readState = 1
    }
}
