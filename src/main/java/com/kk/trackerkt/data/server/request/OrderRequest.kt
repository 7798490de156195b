/*
 * Request body pairing an order number with the account id read from TokenProvider when the object
 * is built.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class OrderRequest(
    @SerializedName("orderNo") private val orderNo: String
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId
}
