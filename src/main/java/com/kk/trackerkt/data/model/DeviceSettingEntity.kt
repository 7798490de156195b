/*
 * Holds a device's adjustable settings as exchanged through Gson, plus support flags and a
 * standard interval marked with Expose turned off. The upload span is private and changes only
 * through setCustomUploadSpan, which sets uploadMode to 2, or through resetUploadSpan, which sets
 * mode 1 and copies standardInterval. For that reason, standardInterval has to be set before a
 * reset or a comparison.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeviceSettingEntity(
    @SerializedName("led")
    var lightStatus: Int = 0,
    @Expose(deserialize = false, serialize = false)
    var uploadMode: Int = 1,
    @SerializedName("interval")
    private var uploadSpan: Long = 0L,
    @SerializedName("autoSleep")
    var isAutoSleepEnabled: Boolean = false,
    @SerializedName("msgAlert")
    var smsNotify: Int = 0,
    @Expose(deserialize = false, serialize = false)
    var standardInterval: Long = 0L,
    @Expose(deserialize = false, serialize = false)
    var sleepSupport: Int = 0,
    @Expose(deserialize = false, serialize = false)
    var smsSupport: Int = 0,
    @Expose(deserialize = false, serialize = false)
    var lightSupport: Int = 0,
    @Expose(deserialize = false, serialize = false)
    var isWifiConnectSupport: Boolean = false
) {
    fun setSmsNotify(enabled: Boolean) {
        smsNotify = if (enabled) 1 else 0
    }

    @JvmName(name = "getUploadSpan")
    fun getUploadSpan(): Long {
        return uploadSpan
    }

    /**
     * Compares by value only, so a custom span equal to the standard one also returns true while
     * uploadMode stays 2.
     */
    fun isUploadSpanStandard(): Boolean {
        return uploadSpan == standardInterval
    }

    fun setCustomUploadSpan(span: Long) {
        uploadMode = 2
        uploadSpan = span
    }

    fun resetUploadSpan() {
        uploadMode = 1
        uploadSpan = standardInterval
    }
}
