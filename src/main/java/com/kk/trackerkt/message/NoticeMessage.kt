/*
 * Gson model of the notice push (type 0) that carries recipient, notice type, read state, id,
 * title and content. CommonRepository compares userId with the logged-in account and shows title
 * and content. The class is open, so it can be subclassed.
 */
package com.kk.trackerkt.message

import com.google.gson.annotations.SerializedName

/**
 * 消息推送Push Data
 *
 * Message Push Data
 */
open class NoticeMessage : BaseMessage() {
    /**
     * 收到此条消息的用户ID
     */
    @SerializedName("userId")
    var userId: Long = 0
        /**
         * Gson writes these private-set fields by reflection; callers can only read them.
         */
        private set

    /**
     * 消息类型
     */
    @SerializedName("noticeType")
    var noticeType: Int = 0
        private set

    /**
     * 是否已读
     */
    @SerializedName("readState")
    var readState: Int = 0
        private set

    /**
     * 消息ID
     */
    @SerializedName("msgId")
    val msgId: String = ""

    /**
     * 消息标题
     */
    @SerializedName("title")
    val title: String = ""

    /**
     * 消息内容
     */
    @SerializedName("content")
    val content: String = ""

    /**
     * Each isNoticeTypeN flag tests noticeType against one literal. Exactly one flag is true for
     * the values 1 and 3 through 16, and none is true for 0, 2, negatives or anything above 16.
     */
    val isNoticeType11: Boolean
        get() = noticeType == 11

    val isNoticeType16: Boolean
        get() = noticeType == 16

    val isNoticeType3: Boolean
        get() = noticeType == 3

    val isNoticeType15: Boolean
        get() = noticeType == 15

    val isNoticeType14: Boolean
        get() = noticeType == 14

    val isNoticeType13: Boolean
        get() = noticeType == 13

    val isNoticeType12: Boolean
        get() = noticeType == 12

    val isNoticeType9: Boolean
        get() = noticeType == 9

    val isNoticeType4: Boolean
        get() = noticeType == 4

    val isNoticeType8: Boolean
        get() = noticeType == 8

    val isNoticeType1: Boolean
        get() = noticeType == 1

    val isNoticeType5: Boolean
        get() = noticeType == 5

    val isNoticeType10: Boolean
        get() = noticeType == 10

    val isNoticeType6: Boolean
        get() = noticeType == 6

    val isNoticeType7: Boolean
        get() = noticeType == 7

    /**
     * Only NoticeMessage fields are printed, so deviceId, type and the other BaseMessage fields do
     * not appear in this log text.
     */
    override fun toString(): String {
        return "NoticeMessage{" +
                "userId=" + userId +
                ", msgId='" + msgId + '\''.toString() +
                ", noticeType=" + noticeType +
                ", title='" + title + '\''.toString() +
                ", content='" + content + '\''.toString() +
                ", readState=" + readState +
                '}'.toString()
    }
}
