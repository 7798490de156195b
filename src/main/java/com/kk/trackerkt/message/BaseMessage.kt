package com.kk.trackerkt.message

import com.google.gson.annotations.SerializedName

/**
 * 包装{@linkplain com.kk.trackerkt.message.LocationMessage },
 * {@linkplain com.kk.trackerkt.message.NoticeMessage },
 * {@linkplain com.kk.trackerkt.message.StateMessage}的基类。
 *
 * Base class of {@linkplain com.kk.trackerkt.message.LocationMessage },
 * {@linkplain com.kk.trackerkt.message.NoticeMessage },
 * {@linkplain com.kk.trackerkt.message.StateMessage}
 */
open class BaseMessage {
    /**
     * 消息类型
     *
     * --------------------
     * 0 消息推送
     * 1 设备定位和轨迹
     * 2 设备状态
     * 4 设备运动相关
     * 6 设备指令执行反馈
     * 8 透传指令
     *
     * --------------------
     * 0 message push
     * 1 device location and track
     * 2 device state
     * 4 device exercise related
     * 6 device instruction execute feedback
     * 8 pass-through instruction
     */
    @SerializedName("type")
    var type: Int = 0
        /**
         * Private setters leave Gson's reflective field writes as the only source of these values;
         * callers can only read them.
         */
        private set

    @SerializedName("from")
    private var from: Int = 0

    /**
     * 设备Id
     */
    @SerializedName("deviceId")
    var deviceId: Long = 0
        private set

    /**
     * 创建时间
     */
    @SerializedName("createTime")
    var createTime: Long = 0
        private set

    /**
     * Filled from either "deviceNo" or "dNo"; stays empty when neither key is present in the JSON.
     */
    @SerializedName(value = "deviceNo", alternate = ["dNo"])
    val deviceNo: String = ""

    override fun toString(): String {
        return "BaseMessage{" +
                "type=" + type +
                ", from=" + from +
                ", deviceId=" + deviceId +
                ", deviceNo='" + deviceNo + '\''.toString() +
                ", createTime=" + createTime +
                '}'.toString()
    }
}
