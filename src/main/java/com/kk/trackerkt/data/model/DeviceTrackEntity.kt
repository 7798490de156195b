/*
 * Models one point of a device track as parsed by Gson, with latitude and longitude also accepted
 * under the short keys lat and lng, and copies it between Android components through a Parcel.
 * writeToParcel and DeviceTrackEntityCreator.createFromParcel handle the six fields in the same
 * order, so adding or moving a field means changing both. The display time is cached in timeString
 * on its first read.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.device.probe.DateUtils2

data class DeviceTrackEntity(
    @SerializedName(value = "latitude", alternate = ["lat"])
    val latitude: Double = 0.0,
    @SerializedName(value = "longitude", alternate = ["lng"])
    val longitude: Double = 0.0,
    @SerializedName("date")
    private val date: Long = 0L,
    @SerializedName("stayTime")
    var stayTimeSeconds: Long = 0L,
    @Expose(serialize = false, deserialize = false)
    var address: String = "",
    @Expose(serialize = false, deserialize = false)
    private var timeString: String = ""
) : Parcelable {

    /**
     * Converts the stay duration to milliseconds, for example 90 seconds gives 90000.
     */
    val stayTimeMillis get() = stayTimeSeconds * 1000

    /**
     * False for zero and for any negative value.
     */
    val hasStayTime get() = stayTimeSeconds > 0

    // Formatted from the date on first use when not set.
    fun getTimeString(): String {
        if (timeString.isEmpty()) {
            timeString = DateUtils2.formatMillis(date, "HH:mm")
        }
        return timeString
    }

    companion object {
        @JvmField
        val CREATOR = DeviceTrackEntityCreator()
    }

    override fun describeContents(): Int {
        return 0
  }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
        dest.writeLong(date)
        dest.writeLong(stayTimeSeconds)
        // timeString is written as cached. A copy whose original never called getTimeString
        // carries the empty string and formats the date again on first use.
        dest.writeString(address)
        dest.writeString(timeString)
  }

    class DeviceTrackEntityCreator : Parcelable.Creator<DeviceTrackEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceTrackEntity {
            return DeviceTrackEntity(
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DeviceTrackEntity?> {
            return arrayOfNulls(size)
        }
    }
}
