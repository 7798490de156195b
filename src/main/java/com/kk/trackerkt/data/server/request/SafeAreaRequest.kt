/*
 * Sends the same area fields as SafeAreaAddRequest but targets the caller's deviceIds array and
 * carries no safe area id; it also does not extend BaseRequest, so there is no packageName.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.util.TokenProvider

class SafeAreaRequest (

    @SerializedName("deviceIds")
    private val deviceIds: LongArray,
    entity: DeviceAreaEntity) {

    /** 账户id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    /**
     * The entity's displayName is sent under the key name.
     */
    @SerializedName("name")
    private val name = entity.displayName

    @SerializedName("address")
    private val address = entity.address

    @SerializedName("latitude")
    private val latitude = entity.latitude

    @SerializedName("longitude")
    private val longitude = entity.longitude

    @SerializedName("radius")
    private val radius = entity.radius

    @SerializedName("enable")
    private val enable = entity.enable

}
