/*
 * Body changing one existing safe area on one device, copying the entity's fields as they are at
 * construction. It does not extend BaseRequest, so no packageName is sent.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.util.TokenProvider

class SafeAreaUpdateRequest (
    @SerializedName("deviceId")
    private val deviceId: Long,
    entity: DeviceAreaEntity) {
    /** 账户id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    /**
     * Picks the area being changed; unlike SafeAreaAddRequest this is a single value, not an
     * array.
     */
    @SerializedName("safeAreaId")
    private val safeAreaId = entity.safeAreaId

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
