package com.kk.trackerkt.data.model

import android.content.Context
import app.location.LastLocationCache
import com.google.gson.annotations.SerializedName

/**
 * Where the phone is, sent along with a registration or a WeChat login: its last known fix, if
 * the app has one.
 */
class LocationEntity(
    @SerializedName("gps")
    private val gps: GpsEntity? = null
) {

    companion object Factory {
        /**
         * `LocationEntity.factory.create(context)`
         */
        val factory: Factory
            get() = this

        fun create(context: Context): LocationEntity {
            val last = LastLocationCache.loadLastLocation(context)
            return LocationEntity(last?.let { GpsEntity(it.longitude, it.latitude, System.currentTimeMillis()) })
        }
    }
}
