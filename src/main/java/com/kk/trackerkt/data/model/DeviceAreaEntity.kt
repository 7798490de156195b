/*
 * Holds one safe area of a device, read from JSON by Gson and passed between Android components as
 * a Parcelable. Parcel values are positional, so writeToParcel and
 * DeviceAreaCreator.createFromParcel must handle the nine fields in one shared order. CREATOR
 * exposes the creator under the static name Android looks up. isEnabled presents the integer
 * enable field as a Boolean.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeviceAreaEntity(
    @SerializedName("deviceId")
    var deviceId: Long = 0L,

    @SerializedName("safeAreaId")
    val safeAreaId: Long = 0L,

    @SerializedName("name")
    var name: String = "",

    @SerializedName("address")
    var address: String = "",

    @SerializedName("latitude")
    var latitude: Double = 0.0,

    @SerializedName("longitude")
    var longitude: Double = 0.0,

    @SerializedName("radius")
    var radius: Int = 0,

    @SerializedName("enable")
    var enable: Int = 0,

    @SerializedName("createTime")
    val createTime: Long = 0L
) : Parcelable {
    /**
     * This order must match the constructor argument order read back in createFromParcel; moving
     * or inserting a field shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(deviceId)
        parcel.writeLong(safeAreaId)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeInt(radius)
        parcel.writeInt(enable)
        parcel.writeLong(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    val displayName: String
        get() = name

    /**
     * Only 1 reads as enabled, so a stored 2 reads as false, while the setter writes back only 1
     * or 0.
     */
    var isEnabled: Boolean
        get() = enable == 1
        set(enabled) {
            enable = if (enabled) 1 else 0
        }

    class DeviceAreaCreator : Parcelable.Creator<DeviceAreaEntity> {
        /**
         * The !! on each readString relies on name and address, which are non-null Strings, having
         * been written as non-null values.
         */
        override fun createFromParcel(parcel: Parcel): DeviceAreaEntity {
            return DeviceAreaEntity(
                parcel.readLong(),
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<DeviceAreaEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceAreaEntity> = DeviceAreaCreator()
    }
}
