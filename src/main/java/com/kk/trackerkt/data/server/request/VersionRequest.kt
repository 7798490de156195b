/*
 * Sends the app's version code and name with the current account id, which is read from
 * TokenProvider when the request is built.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class VersionRequest(
    @SerializedName("versionCode") private val versionCode: Int,
    @SerializedName("versionName") private val versionName: String
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId
}
