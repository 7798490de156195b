/*
 * Profile update body with name, birthday, sex and the current account id; the sex parameter is
 * assigned to a field so Gson serializes it like the rest.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class UserInfoRequest(
    @SerializedName("userName") private val userName: String,
    @SerializedName("birthday") private val birthday: Long,
    sex: Int
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    @SerializedName("sex")
    private val sex = sex
}
