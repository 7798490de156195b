/*
 * Maps a purchasable plan from JSON, where the body, subject and money keys fill planContent,
 * planTime and planPrice, and carries it between Android components as a Parcelable. The four
 * fields are written and read back positionally, so writeToParcel and OrderPlanCreator must keep
 * one order.
 */
package com.kk.trackerkt.data.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderPlanEntity(
    @SerializedName("planId")
    val planId: Long = 0L,
    @SerializedName("body")
    val planContent: String = "",
    @SerializedName("subject")
    val planTime: String = "",
    @SerializedName("money")
    val planPrice: String = "",
) : Parcelable {
    /**
     * Reads planId and then three strings; each !! throws NullPointerException if a parceled
     * string was null.
     */
    class OrderPlanCreator : Parcelable.Creator<OrderPlanEntity?> {
        override fun createFromParcel(source: Parcel): OrderPlanEntity {
            return OrderPlanEntity(
                source.readLong(),
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<OrderPlanEntity?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(planId)
        dest.writeString(planContent)
        dest.writeString(planTime)
        dest.writeString(planPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderPlanEntity?> = OrderPlanCreator()
    }
}
