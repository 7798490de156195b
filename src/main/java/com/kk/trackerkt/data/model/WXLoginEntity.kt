/*
 * Holds a login result: the shared login fields plus profile data and an optional phone number.
 * Gson parses it from JSON, and Android components pass it between each other as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must write and read the same nine fields in the same
 * order.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class WXLoginEntity(
    @SerializedName("accountId") override var accountId: Long = 0L,
    @SerializedName("accessToken") override var accessToken: String = "",
    @SerializedName("isInfoComplete") override var isInfoComplete: Boolean = false,
    @SerializedName("isAgreeAgreement") override var isAgreeAgreement: Boolean = false,
    @SerializedName("expiredTime") override var expiredTime: Long = 0L,
    @SerializedName("unionId") val unionId: String = "",
    @SerializedName("userIcon") val userIcon: String = "",
    @SerializedName("nickName") val nickName: String = "",
    @SerializedName("phoneNumber") val phoneNumber: String? = null
) : LoginEntity(), Parcelable {

    /**
     * True only when phoneNumber is neither null nor empty.
     */
    fun hasPhoneNumber(): Boolean {
        return !phoneNumber.isNullOrEmpty()
    }

    /** ==========================微信手动方式==================================*/
    /**
     * 描述当前 Parcelable 实例的特殊对象的包含编码。默认返回0即可。
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * 执行写入数据。此处写入的数据顺序要和createFromParcel()中保持一致。
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order is accountId, accessToken, both flags, expiredTime, and then the four
        // strings; createFromParcel reads in this order.
        parcel.writeLong(accountId)
        parcel.writeString(accessToken)
        // Booleans are written as the ints 1 or 0, and any nonzero int is read back as true.
        parcel.writeInt(if (isInfoComplete) 1 else 0)
        parcel.writeInt(if (isAgreeAgreement) 1 else 0)
        parcel.writeLong(expiredTime)
        parcel.writeString(unionId)
        parcel.writeString(userIcon)
        parcel.writeString(nickName)
        // phoneNumber is the only field that may be written as null; the other strings are read
        // back with !!, so a null there would throw.
        parcel.writeString(phoneNumber)
    }

    /**
     * 负责反序列化
     * 用来读取数据
     */
    companion object CREATOR : Parcelable.Creator<WXLoginEntity> {
        override fun createFromParcel(parcel: Parcel): WXLoginEntity {
            // Arguments are passed by position in constructor order, which matches the write
            // order, so reordering either side would put values into the wrong fields.
            return WXLoginEntity(
                parcel.readLong(), //读取accountId
                parcel.readString()!!, //读取accessToken
                parcel.readInt() != 0, //读取isInfoComplete
                parcel.readInt() != 0, //读取isAgreeAgreement
                parcel.readLong(), //读取expiredTime
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()
            )
        }

        /**
         * The platform calls this to size arrays of this type; every entry starts as null.
         */
        override fun newArray(size: Int): Array<WXLoginEntity?> {
            return arrayOfNulls(size)
        }
    }
}
