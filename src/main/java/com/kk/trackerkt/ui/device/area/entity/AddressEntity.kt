/*
 * Carries a place with its name, address, coordinates, a flag saying whether the coordinates are
 * set, and attribution strings. It implements Parcelable by hand so it can be passed through an
 * Intent or a Bundle.
 */
package com.kk.trackerkt.ui.device.area.entity

import android.os.Parcel
import android.os.Parcelable

data class AddressEntity(
    val uid: String? = null,
    val name: String? = null,
    val address: String? = null,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val hasLatLng: Boolean = false,
    val attributions: List<String>? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uid)
        parcel.writeString(name)
        parcel.writeString(address)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        // The Boolean is written as an int, 1 for true and 0 for false, and any non-zero value
        // reads back as true.
        parcel.writeInt(if (hasLatLng) 1 else 0)
        parcel.writeStringList(attributions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressEntity> {
        override fun createFromParcel(parcel: Parcel): AddressEntity {
            // The fields are read in exactly the order writeToParcel writes them. Changing one
            // order without the other would put values into the wrong fields.
            return AddressEntity(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readDouble(),
                parcel.readDouble(),
                parcel.readInt() != 0,
                parcel.createStringArrayList()
            )
        }

        override fun newArray(size: Int): Array<AddressEntity?> {
            return arrayOfNulls(size)
        }
    }
}
