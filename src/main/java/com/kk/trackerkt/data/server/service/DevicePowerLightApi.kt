package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.DeviceLightRequest
import com.kk.trackerkt.data.server.request.DeviceLightStateRequest
import com.kk.trackerkt.data.server.request.DeviceStateRequest
import com.kk.trackerkt.data.server.request.LightSwitchRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 设备电源和灯光相关 API
 */
interface DevicePowerLightApi {

    /**
     * 查询电源供电状态
     */
    @Headers("Need-Authorization: true")
    @POST("device/powersupply/state")
    suspend fun getPowerSupplyState(@Body body: DeviceStateRequest): ApiResponse<String>

    /**
     * 设置设备灯光
     */
    @Headers("Need-Authorization: true")
    @POST("device/light")
    suspend fun setLight(@Body body: LightSwitchRequest): ApiResponse<String>

    /**
     * 查询设备紧急模式状态
     */
    @Headers("Need-Authorization: true")
    @POST("device/emergencyMode/status")
    suspend fun getEmergencyModeStatus(@Body body: DeviceLightStateRequest): ApiResponse<Long>

    /**
     * 设置紧急模式
     */
    @Headers("Need-Authorization: true")
    @POST("device/emergencyMode")
    suspend fun setEmergencyMode(@Body body: DeviceLightRequest): ApiResponse<Long>

    /**
     * 获取版本信息
     */
    @Headers("Need-Authorization: true")
    @POST("device/getDeviceFwInfo")
    suspend fun getDeviceFirmwareInfo(@Body body: LogoutRequest): ApiResponse<List<DeviceVersionEntity>>
}
