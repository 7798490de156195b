/*
 * Gson model of the device state push that StateMessageHandler selects for type 2. It combines
 * counters, switches and settings with an optional location and Wi-Fi entity. Several fields list
 * an alternate JSON key, so a payload that uses either the long or the short key fills the same
 * field. Fields with private setters can be read but are written only by Gson, and fully private
 * fields are read only by toString.
 */
package com.kk.trackerkt.message

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.model.LocationEntity
import com.kk.trackerkt.data.model.WifiEntity

/**
 * 设备状态push data
 *
 * Device state push data
 */
class StateMessage : BaseMessage() {
    /**
     * 设备固件版本
     */
    @SerializedName(value = "firmwareVersion", alternate = ["firmware"])
    private val firmwareVersion: String = ""

    /**
     * 设备状态
     */
    @SerializedName(value = "deviceState", alternate = ["dState"])
    var deviceState: Int = 0
        /**
         * Gson accepts "deviceState" or "dState"; if both keys appear, the last one processed
         * wins.
         */
        private set

    /**
     * 记步数
     *
     * count steps
     */
    @SerializedName("step")
    var step: Int = 0
        /**
         * A missing key leaves 0, which cannot be told apart from a real zero count.
         */
        private set

    /**
     * wifi流量
     */
    @SerializedName(value = "wifiTraffic", alternate = ["wifiFlow"])
    private var wifiTraffic: Int = 0

    /**
     * 运营商流量
     */
    @SerializedName(value = "operatorTraffic", alternate = ["MNOFlow"])
    private var operatorTraffic: Int = 0

    /**
     * 电池电量
     *
     * Device battery level
     */
    @SerializedName(value = "devicePower", alternate = ["dPower"])
    var devicePower: Int = 0
        /**
         * No range check is made here, so the battery value arrives exactly as sent, or 0 if it is
         * missing.
         */
        private set

    /**
     * 灯的状态
     *
     * Device light state
     */
    @SerializedName("lightState")
    var lightState: Int = 0
        /**
         * Has no alternate key, so only "lightState" fills it.
         */
        private set

    /**
     * 设备上传服务器状态
     *
     * Device upload server state
     */
    @SerializedName(value = "connectState", alternate = ["conState"])
    var connectState: Int = 0
        /**
         * Filled from "connectState" or "conState"; a missing key leaves 0.
         */
        private set

    /**
     * 上传时间间隔
     *
     * Uploading time interval
     */
    @SerializedName("uploadSpan")
    private var uploadSpan: Int = 0

    /**
     * 自动休眠开关
     *
     * Auto sleep switch
     */
    @SerializedName("autoSleep")
    private var autoSleep: Int = 0

    /**
     * Has no alternate key and, like the other private fields, is read only in toString.
     */
    @SerializedName("smsNotice")
    private var smsNotice: Int = 0

    /**
     * 运动持续时间
     *
     * Sport duration
     */
    @SerializedName("exerciseTime")
    var exerciseTime: Long = 0
        /**
         * Unlike the Int counters this is a Long, and toString labels it sportDuration rather than
         * its JSON key exerciseTime.
         */
        private set

    /**
     * 设备位置数据信息
     *
     * Device location info
     */
    @SerializedName(value = "deviceLocation", alternate = ["dLocation"])
    var deviceLocation: LocationEntity? = null
        /**
         * Stays null when neither "deviceLocation" nor "dLocation" is present.
         */
        private set

    /**
     * 当前连接的Wi-Fi
     *
     * Connected Wi-Fi
     */
    @SerializedName(value = "currentWifi", alternate = ["currWifi"])
    var currentWifi: WifiEntity? = null
        /**
         * Stays null when neither "currentWifi" nor "currWifi" is present.
         */
        private set

    /**
     * This is the only place the private fields are read, and BaseMessage fields are left out.
     */
    override fun toString(): String {
        return "StateMessage{" +
                "firmwareVersion='" + firmwareVersion + '\''.toString() +
                ", deviceState=" + deviceState +
                ", step=" + step +
                ", wifiTraffic=" + wifiTraffic +
                ", operatorTraffic=" + operatorTraffic +
                ", devicePower=" + devicePower +
                ", lightState=" + lightState +
                ", connectState=" + connectState +
                ", uploadSpan=" + uploadSpan +
                ", autoSleep=" + autoSleep +
                ", smsNotice=" + smsNotice +
                ", sportDuration=" + exerciseTime +
                ", deviceLocation=" + deviceLocation +
                ", currentWifi=" + currentWifi +
                '}'.toString()
    }
}
