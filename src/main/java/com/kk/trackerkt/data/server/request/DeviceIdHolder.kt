/*
 * Wraps a single device id so that Gson writes it under the key deviceId.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName

class DeviceIdHolder(
    @SerializedName("deviceId") private val deviceId: Long
)
