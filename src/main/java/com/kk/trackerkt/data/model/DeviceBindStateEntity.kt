/*
 * Carries a device's bind status from JSON and can be passed between Android components as a
 * Parcelable. writeToParcel and the creator must keep the same field order: three strings, then
 * three ints, with the two booleans stored as 1 or 0. Derived flags turn bindFull into a boolean
 * and check that userName is present and not empty.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 设备绑定用户状态对象
 */
data class DeviceBindStateEntity(
    @SerializedName("productName")
    val productName: String = "",

    @SerializedName("deviceNo")
    val deviceNo: String = "",

    @SerializedName("userName")
    val userName: String? = null, // 默认null

    @SerializedName("bindFull")
    val bindFull: Int = 0,

    @SerializedName("currentAccountBind")
    val currentAccountBind: Boolean = false, // 当前账号绑定了此设备

    @SerializedName("devNew")
    val devNew: Boolean = false

) : Parcelable {
    /**
     * 是否绑定满了
     *
     * @return 绑定满情况
     */
    val isBindFull get() = bindFull == 1

    /**
     * 是否有用户名
     *
     * @return 用户名不为空
     */
    val hasUserName get() = !userName.isNullOrEmpty()

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "DeviceBindStateEntity(productName=$productName, deviceNo=$deviceNo, userName=$userName, bindFull=$bindFull, isCurrentAccountBind=$currentAccountBind, isNewDevice=$devNew)"
    }

    /**
     * The order here must match createFromParcel, and userName may be written as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productName)
        parcel.writeString(deviceNo)
        parcel.writeString(userName)
        parcel.writeInt(bindFull)
        parcel.writeInt(if (currentAccountBind) 1 else 0)
        parcel.writeInt(if (devNew) 1 else 0)
    }

    class DeviceBindStateEntityCreator : Parcelable.Creator<DeviceBindStateEntity> {
        /**
         * productName and deviceNo are asserted non-null with !!, so a parcel holding null for
         * either throws, while userName keeps a null.
         */
        override fun createFromParcel(parcel: Parcel): DeviceBindStateEntity {
            return DeviceBindStateEntity(
                productName = parcel.readString()!!,
                deviceNo = parcel.readString()!!,
                userName = parcel.readString(),
                bindFull = parcel.readInt(),
                currentAccountBind = parcel.readInt() != 0,
                devNew = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DeviceBindStateEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceBindStateEntity> = DeviceBindStateEntityCreator()
    }
}
