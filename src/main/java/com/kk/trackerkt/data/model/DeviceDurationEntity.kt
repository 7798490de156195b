/*
 * Carries one dated exercise time, read by Gson.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class DeviceDurationEntity(
    @SerializedName(
        "exerciseTime"
    ) var exerciseTime: Long = 0,
    @SerializedName("date") val date: Long = 0
) {
    /**
     * The text labels exerciseTime as "duration", so logs show a different name than the field.
     */
    override fun toString(): String {
        return "DeviceDurationEntity(duration=$exerciseTime, date=$date)"
    }
}
