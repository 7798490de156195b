/*
 * Holds one device's safe-area settings parsed by Gson from the JSON keys in @SerializedName.
 * Every parameter has a default, so a missing key leaves 0, an empty string or list, or an empty
 * wearer.
 */
package com.kk.trackerkt.data.model

import com.google.gson.annotations.SerializedName

/**
 * 安全区域主对象。
 */
data class DeviceAreaMasterEntity(
    @SerializedName("deviceId")
    val deviceId: Long = 0,   // 设备ID

    @SerializedName("deviceNo")
    val deviceNo: String = "", // 设备编号

    @SerializedName("areaLimit")
    val areaLimit: Int = 0,   // 安全区域最大个数

    @SerializedName("areaNameList")
    val areaNameList: List<String> = listOf(),  // 安全区域名称列表

    @SerializedName("wearer")
    var wearer: DeviceWearerEntity = DeviceWearerEntity()
) {
    /**
     * The output labels areaLimit as areaMaxCount and wearer as wearerEntity, so log text does not
     * match the JSON key names.
     */
    override fun toString(): String {
        return "DeviceAreaMasterEntity(deviceId=$deviceId, deviceNo=$deviceNo, areaMaxCount=$areaLimit, areaNameList=$areaNameList, wearerEntity=$wearer)"
    }
}
