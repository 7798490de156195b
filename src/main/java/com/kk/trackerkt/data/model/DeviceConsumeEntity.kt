/*
 * Carries one dated energy value, read by Gson from the "energy" key.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceConsumeEntity(
    @SerializedName("energy") var consume: Double = 0.0,
    @SerializedName("date") val date: Long = 0
)
