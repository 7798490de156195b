package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.model2.DeviceWifiResult
import com.kk.trackerkt.data.server.request.QuerySavedWifiRequest
import com.kk.trackerkt.data.server.request.RemoveSavedWifiRequest
import com.kk.trackerkt.data.server.request.UpdateSavedWifiRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * WiFi 相关 API
 */
interface WifiApi {

    /**
     * 查看wifi列表
     */
    @Headers("Need-Authorization: true")
    @POST("device/wifi/get")
    suspend fun getWifiList(@Body body: QuerySavedWifiRequest): ApiResponse<Map<String, List<DeviceWifiResult>>>

    /**
     * 修改wifi
     */
    @Headers("Need-Authorization: true")
    @POST("device/wifi/update")
    suspend fun updateWifi(@Body body: UpdateSavedWifiRequest): ApiResponse<String>

    /**
     * 删除wifi
     */
    @Headers("Need-Authorization: true")
    @POST("device/wifi/delete")
    suspend fun deleteWifi(@Body body: RemoveSavedWifiRequest): ApiResponse<String>
}
