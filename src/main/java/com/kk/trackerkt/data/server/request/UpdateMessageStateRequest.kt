/*
 * Sends a list of message states for the current account; the list is stored by reference, so
 * changes made to it before serialization show up in the body.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.MessageStateEntity
import com.kk.trackerkt.data.util.TokenProvider

class UpdateMessageStateRequest (stateList: List<MessageStateEntity>) : BaseRequest() {

    @SerializedName("states")
    private val states = stateList

    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

}
