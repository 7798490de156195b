/*
 * Holds one GPS fix as parsed by Gson, accepting lng and lat as alternate keys. Unlike
 * DeviceTrackEntity, it is not Parcelable.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GpsEntity(
    @SerializedName(value = "longitude", alternate = ["lng"])
    val longitude: Double = 0.0,
    @SerializedName(value = "latitude", alternate = ["lat"])
    val latitude: Double = 0.0,
    @SerializedName("date")
    private val date: Long = 0,
    @Expose(serialize = false, deserialize = false)
    private var address: String = ""
)
