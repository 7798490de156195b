package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.DeviceRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.SafeAreaAddRequest
import com.kk.trackerkt.data.server.request.SafeAreaRequest
import com.kk.trackerkt.data.server.request.SafeAreaUpdateRequest
import com.kk.trackerkt.data.server.request.UpdateDeviceAreaStatusRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 安全区域相关 API
 */
interface SafeAreaApi {

    /**
     * 查看安全区域
     */
    @Headers("Need-Authorization: true")
    @POST("device/safearea/get")
    suspend fun getSafeAreas(@Body body: DeviceRequest): ApiResponse<List<DeviceAreaEntity>>

    /**
     * 添加安全区域
     */
    @Headers("Need-Authorization: true")
    @POST("device/safearea/add")
    suspend fun addSafeArea(@Body body: SafeAreaRequest): ApiResponse<List<DeviceAreaEntity>>

    /**
     * 修改安全区域
     */
    @Headers("Need-Authorization: true")
    @POST("device/safearea/update")
    suspend fun updateSafeArea(@Body body: SafeAreaAddRequest): ApiResponse<List<DeviceAreaEntity>>

    /**
     * 删除安全区域
     */
    @Headers("Need-Authorization: true")
    @POST("device/safearea/delete")
    suspend fun deleteSafeArea(@Body body: SafeAreaUpdateRequest): ApiResponse<String>

    /**
     * 更新安全区域状态
     */
    @Headers("Need-Authorization: true")
    @POST("device/safearea/status")
    suspend fun updateSafeAreaStatus(@Body body: UpdateDeviceAreaStatusRequest): ApiResponse<String>

    /**
     * 获取安全区域最大值
     */
    @GET("device/safearea/maxValue")
    suspend fun getMaxSafeAreaValue(): ApiResponse<DeviceAreaLimitEntity>

    /**
     * 获取账号下各设备的安全区域
     */
    @Headers("Need-Authorization: true")
    @POST("device/master/dev/sfaeArea")
    suspend fun getSafeAreasForDevice(@Body body: LogoutRequest): ApiResponse<List<DeviceAreaMasterEntity>>
}
