/*
 * Copies a DeviceAreaEntity's name, address, coordinates, radius and enable flag into a flat body
 * for the current account. It does not extend BaseRequest, so the JSON has no packageName key.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.util.TokenProvider

class SafeAreaAddRequest (entity: DeviceAreaEntity){
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    /**
     * The entity's own safeAreaId is sent as a one-element array under safeAreaIds.
     */
    @SerializedName("safeAreaIds")
    private val safeAreaIds = longArrayOf(entity.safeAreaId)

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
