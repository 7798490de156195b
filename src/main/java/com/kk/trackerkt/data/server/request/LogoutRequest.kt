/*
 * Body holding only the account id read from TokenProvider at construction and the inherited
 * packageName.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class LogoutRequest : BaseRequest() {

    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

}
