/*
 * Describes a Wi-Fi network by BSSID, parsed by Gson and passed as a Parcel. The password-needed
 * flag is kept as the integer needPw for JSON and exposed as a Boolean through isNeedPassword and
 * setNeedPassword. Equality and hashing rest on the same three fields, so the entity behaves
 * consistently in sets and maps.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Objects

data class DeviceWifiEntity(
    @SerializedName("bssid")
    var bssid: String = "",
    @SerializedName("name")
    var name: String = "",
    @SerializedName("nickName")
    var nickName: String = "",
    @Expose(serialize = false, deserialize = false)
    var unencryptedPassword: String? = null,
    @SerializedName("needPw")
    private var needPassword: Int = 0
): Parcelable {

    /**
     * Returns the raw integer. A value such as 2 is returned unchanged here but reads as false in
     * isNeedPassword.
     */
    val needPassword2 get() = needPassword
    val isNeedPassword get() = needPassword == 1

    fun setNeedPassword(needPassword: Boolean) {
        // Only ever stores 1 or 0.
        this.needPassword = if (needPassword) 1 else 0
    }

    // Name and nickname are not part of the identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (DeviceWifiEntity::class.java != other?.javaClass) return false

        other as DeviceWifiEntity

        if (bssid != other.bssid) return false
        // Two entries for the same network with different passwords are unequal, and a null
        // password differs from any string.
        if (unencryptedPassword != other.unencryptedPassword) return false
        return needPassword == other.needPassword
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals, so equal objects share a hash.
        return Objects.hash(bssid, unencryptedPassword, needPassword)
    }

    companion object {
        @JvmField
        val CREATOR = DeviceWifiEntityCreator()
    }
    override fun describeContents(): Int {
        return 0
  }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bssid)
        dest.writeString(name)
        dest.writeString(nickName)
        dest.writeString(unencryptedPassword)
        dest.writeInt(needPassword)
  }

    class DeviceWifiEntityCreator : Parcelable.Creator<DeviceWifiEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceWifiEntity {
            return DeviceWifiEntity(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<DeviceWifiEntity?> {
            return arrayOfNulls(size)
        }
    }
}
