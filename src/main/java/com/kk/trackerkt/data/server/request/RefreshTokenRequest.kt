/*
 * Sends a refresh token together with the account id that TokenProvider holds at construction
 * time.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class RefreshTokenRequest(
    @SerializedName("refreshToken") private val refreshToken: String
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId
}
