/*
 * Wraps the integer code of an order result, read from JSON and passed as a Parcelable whose only
 * payload is that one int. Each isCode property tests code against one fixed value, so at most one
 * is true, and the default code of 0 makes none true.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 下单结果
 */
data class OrderResultEntity(
    @SerializedName("code")
    val code: Int = 0
) : Parcelable {
    val isCode1 get() = code == 1

    val isCode2 get() = code == 2

    val isCode3 get() = code == 3

    val isCode4 get() = code == 4

    override fun toString(): String {
        return "OrderResultEntity(code=$code)"
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeInt(code)
    }

    class OrderResultEntityCreator : Parcelable.Creator<OrderResultEntity> {
        override fun createFromParcel(`in`: Parcel): OrderResultEntity {
            return OrderResultEntity(`in`.readInt())
        }

        override fun newArray(size: Int): Array<OrderResultEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderResultEntity> = OrderResultEntityCreator()
    }
}
