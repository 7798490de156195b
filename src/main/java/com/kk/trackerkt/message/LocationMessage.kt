/*
 * Gson model of the location push that LocationMessageHandler selects for type 1, holding one
 * optional LocationEntity. Its toString leaves out the BaseMessage fields.
 */
package com.kk.trackerkt.message

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.LocationEntity

/**
 * 定位信息push data
 *
 * Device location info
 */
class LocationMessage : BaseMessage() {
    /**
     * 设备下发的定位信息
     *
     * Device location info
     */
    @SerializedName("deviceLocation")
    var deviceLocation: LocationEntity? = null
        private set

    override fun toString(): String {
        return "LocationMessage{" +
                "deviceLocation=" + deviceLocation +
                '}'.toString()
    }
}
