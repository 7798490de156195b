/*
 * Body carrying only an account string, plus the inherited packageName.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName

class IdentityInfoRequest(
    /** 账户 */
    @SerializedName("account")
    private val account: String) : BaseRequest() {

}
