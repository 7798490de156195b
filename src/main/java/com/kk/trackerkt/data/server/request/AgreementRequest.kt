/*
 * Request body that sends agreeState fixed at 1 for an account, which defaults to TokenProvider's
 * current accountId unless a caller passes one.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class AgreementRequest(
    @SerializedName("accountId")
    private val accountId: Long = TokenProvider.instance.accountId
) : BaseRequest() {

    @SerializedName("agreeState")
    private val agreeState = 1
}
