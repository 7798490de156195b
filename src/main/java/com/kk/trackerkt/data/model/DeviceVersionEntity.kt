/*
 * Pairs a device and its wearer with the version the device runs and the latest version available,
 * parsed by Gson from keys such as nowVersion and updateContent, and passed between Android
 * components as a Parcel. Update status is decided only by the integer version codes. The version
 * strings, update content and URL are carried along and never compared.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class DeviceVersionEntity(
    @SerializedName("deviceId")
    val deviceId: Long = 0,
    @SerializedName("deviceNo")
    private val deviceNo: String = "",
    @SerializedName("wearerIcon")
    var wearerIcon: String = "",
    @SerializedName("wearerName")
    var wearerName: String = "",
    @SerializedName("nowVersion")
    val currentVersion: String = "",
    @SerializedName("nowVersionCode")
    private val currentVersionCode: Int = 0,
    @SerializedName("latestVersion")
    val latestVersion: String = "",
    @SerializedName("latestVersionCode")
    private val latestVersionCode: Int = 0,
    @SerializedName("updateContent")
    val latestVersionContent: String = "",
    @SerializedName("latestVersionUrl")
    val latestVersionUrl: String = ""
) : Parcelable {
    fun isUpToDate(): Boolean {
        // Equal codes count as up to date, and so does a current code above the latest, for
        // example 12 against 11. With both codes left at their default 0, this also returns true.
        return currentVersionCode >= latestVersionCode
    }

    fun isNeedUpdate(): Boolean {
        return !isUpToDate()
    }

    companion object {
        @JvmField
        val CREATOR = DeviceVersionEntityCreator()
    }

    override fun describeContents(): Int {
        return 0
  }

    /**
     * This order is the contract with createFromParcel: a long, four strings, an int, a string, an
     * int, then two strings.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(deviceId)
        dest.writeString(deviceNo)
        dest.writeString(wearerIcon)
        dest.writeString(wearerName)
        dest.writeString(currentVersion)
        dest.writeInt(currentVersionCode)
        dest.writeString(latestVersion)
        dest.writeInt(latestVersionCode)
        dest.writeString(latestVersionContent)
        dest.writeString(latestVersionUrl)
  }

    class DeviceVersionEntityCreator : Parcelable.Creator<DeviceVersionEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceVersionEntity {
            // Reads back in exactly the order written. Every string field is non-null, so nothing
            // null reaches the !! checks.
            return DeviceVersionEntity(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<DeviceVersionEntity?> {
            return arrayOfNulls(size)
        }
    }
}
