/*
 * Sends a device's settings: by default Gson writes the DeviceSettingEntity as a nested object
 * under the key state, next to the device id and the current account id.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.DeviceSettingEntity
import com.kk.trackerkt.data.util.TokenProvider

class DeviceSettingRequest(
    @SerializedName("deviceId") private val deviceId: Long,
    @SerializedName("state") private val settingEntity: DeviceSettingEntity
) : BaseRequest() {
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId
}
