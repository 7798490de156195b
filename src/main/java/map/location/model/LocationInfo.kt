package map.location.model

/**
 * 本地定位信息，用于描述从本地GPS获取的定位信息。
 */
interface LocationInfo {
    /**
     * 返回当前定位是否有效。
     *
     * @return 是否为有效定位。
     */
    val isValid: Boolean
        // 定位代码为GPS、网络、离线或百度定位成功时，都为有效值
        get() = locationCode == GPS_LOCATION_SUCCESS ||
                locationCode == WIFI_LOCATION_SUCCESS ||
                locationCode == CACHE_LOCATION_SUCCESS ||
                locationCode == BAIDU_LOCATION_SUCCESS

    /**
     * 获取当前定位代码。
     *
     * @return 定位代码。
     */
    val locationCode: Int

    /**
     * 返回定位经度值。
     *
     * @return 经度值。
     */
    val longitude: Double

    /**
     * 返回城市名称。
     *
     * @return 城市名称。
     */
    val city: String?

    /**
     * 返回地址描述。
     *
     * @return 地址描述。
     */
    val address: String?

    /**
     * 返回定位纬度值。
     *
     * @return 纬度值。
     */
    val latitude: Double

    /**
     * 返回定位精度信息。
     *
     * @return 定位精度
     */
    val accuracy: Float

    /**
     * 定位代码，定义了定位结果中可能出现的状态值。
     */
    companion object {
        /** 未定位或定位失败。  */
        const val GPS_NO_LOCATION = 0

        /** GPS定位成功。  */
        const val GPS_LOCATION_SUCCESS = 1

        /** 网络定位成功。  */
        const val WIFI_LOCATION_SUCCESS = 2

        /** 离线定位成功。  */
        const val CACHE_LOCATION_SUCCESS = 3

        /** 百度SDK定位成功。  */
        const val BAIDU_LOCATION_SUCCESS = 4
    }
}
