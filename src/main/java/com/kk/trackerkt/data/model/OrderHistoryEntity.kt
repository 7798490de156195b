/*
 * Gson-mapped page of order history: the infos key fills itemList, and totalCount is read from its
 * own key rather than derived from the list.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

data class OrderHistoryEntity(
    @SerializedName("infos")
    val itemList: List<OrderHistoryItem> = emptyList(),
    @SerializedName("totalCount")
    var totalCount: Int = 0,
) {
    /**
     * Only createTime, deviceIcon, deviceName and money are readable from outside; createTime's
     * setter is private and unused here, so its value comes from JSON.
     */
    class OrderHistoryItem {
        @SerializedName("payType")
        private var payType: Int = 0
        @SerializedName("createTime")
        var createTime: Long = 0L
            private set
        @SerializedName("deviceIcon")
        val deviceIcon: String = ""
        @SerializedName("deviceName")
        val deviceName: String = ""
        @SerializedName("deviceNo")
        private val deviceNo: String = ""
        @SerializedName("orderNo")
        private val orderNo: String = ""
        @SerializedName("money")
        val money: String = ""
        @SerializedName("body")
        private val body: String = ""
        @SerializedName("subject")
        private val subject: String = ""
    }
}
