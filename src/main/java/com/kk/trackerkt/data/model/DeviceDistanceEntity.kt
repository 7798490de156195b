/*
 * Carries one dated distance value, read by Gson from the "distance" and "date" keys.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceDistanceEntity(
    @SerializedName(
        "distance"
    ) var distance: Double = 0.0,
    @SerializedName("date") val date: Long = 0
)
