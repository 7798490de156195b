/*
 * Holds a wearer's id, name, icon and weight, parsed by Gson and sent between Android components
 * as a Parcel. writeToParcel and createFromParcel share the order long, string, string, double,
 * and they must be changed together.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeviceWearerEntity(
    @SerializedName("wearerId")
    val wearerId: Long = 0,
    @SerializedName("wearerName")
    var wearerName: String = "",
    @SerializedName("wearerIcon")
    var wearerIcon: String = "",
    @SerializedName("weight")
    var wearerWeight: Double = 0.0
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = DeviceWearerEntityCreator()
    }

    override fun describeContents(): Int {
        return 0
  }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(wearerId)
        dest.writeString(wearerName)
        dest.writeString(wearerIcon)
        dest.writeDouble(wearerWeight)
  }

    class DeviceWearerEntityCreator : Parcelable.Creator<DeviceWearerEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceWearerEntity {
            // The arguments are positional, so they must follow both the constructor order and the
            // writeToParcel order.
            return DeviceWearerEntity(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readDouble()
            )
        }

        override fun newArray(size: Int): Array<DeviceWearerEntity?> {
            return arrayOfNulls(size)
        }
    }
}
