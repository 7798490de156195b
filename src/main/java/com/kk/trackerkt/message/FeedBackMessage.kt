/*
 * Gson model of command feedback pushes (type 6), which FeedBackAckHandler and FeedBackDoneHandler
 * tell apart by cmdType 2 or 4. Command state and error code stay private and are exposed only
 * through boolean checks.
 */
package com.kk.trackerkt.message

import com.google.gson.annotations.SerializedName

/**
 * 指令执行反馈数据。
 *
 * Command implement feedback
 */
class FeedBackMessage : BaseMessage() {
    /**
     * 指令类型
     */
    @SerializedName("cmdType")
    var cmdType: Int = 0
        /**
         * Gson writes this field by reflection; outside code can only read it.
         */
        private set

    /**
     * 指令state
     *
     * ---------------------
     * 0 关
     * 1 开
     *
     * ---------------------
     * 0 OFF
     * 1 ON
     */
    @SerializedName("cmdState")
    private var cmdState: Int = 0

    /**
     * Stays null when the key is absent, and toString then prints the text null.
     */
    @SerializedName("data")
    private var data: String? = null

    @SerializedName("reason")
    private var reason: String? = null

    /**
     * 错误代码
     */
    @SerializedName("errorCode")
    private var errorCode: Int = 0

    /**
     * Any cmdState other than 0 or 1, for example 2, makes both isCmdStateOn and isCmdStateOff
     * false.
     */
    val isCmdStateOn: Boolean
        get() = cmdState == 1

    val isCmdStateOff: Boolean
        get() = cmdState == 0

    /**
     * The default 0, used when errorCode is absent, gives false.
     */
    val isErrorCode2001: Boolean
        get() = errorCode == 2001

    override fun toString(): String {
        return "FeedBackMessage{" +
                "cmdType=" + cmdType +
                ", cmdState=" + cmdState +
                ", data='" + data + '\''.toString() +
                ", reason='" + reason + '\''.toString() +
                ", errorCode=" + errorCode +
                '}'.toString()
    }
}
