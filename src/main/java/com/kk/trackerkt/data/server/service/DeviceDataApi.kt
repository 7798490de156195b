package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.DeviceConfigEntity
import com.kk.trackerkt.data.model.DeviceConsumeEntity
import com.kk.trackerkt.data.model.DeviceDistanceEntity
import com.kk.trackerkt.data.model.DeviceDurationEntity
import com.kk.trackerkt.data.model.DeviceSettingEntity
import com.kk.trackerkt.data.model.DeviceSportEntity
import com.kk.trackerkt.data.model.DeviceStepEntity
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.data.model.DeviceTrafficEntity
import com.kk.trackerkt.data.model.DeviceWearerIdentityEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.DeviceDateRequest
import com.kk.trackerkt.data.server.request.DeviceHeartRateRequest
import com.kk.trackerkt.data.server.request.DeviceIdHolder
import com.kk.trackerkt.data.server.request.DeviceRequest
import com.kk.trackerkt.data.server.request.DeviceRouteRequest
import com.kk.trackerkt.data.server.request.DeviceSelectDateRequest
import com.kk.trackerkt.data.server.request.DeviceSettingRequest
import com.kk.trackerkt.data.server.request.DeviceSleepRequest
import com.kk.trackerkt.data.server.request.DeviceStepRequest
import com.kk.trackerkt.data.server.request.DeviceTrackRequest
import com.kk.trackerkt.data.server.request.WearerRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 设备数据／统计／轨迹等相关 API
 */
interface DeviceDataApi {

    /**
     * 清除设备数据
     */
    @Headers("Need-Authorization: true")
    @POST("device/clear")
    suspend fun clearDeviceData(@Body body: DeviceRequest): ApiResponse<String>

    /**
     * 获取设备状态
     */
    @Headers("Need-Authorization: true")
    @POST("device/state/get")
    suspend fun getDeviceState(@Body body: DeviceRequest): ApiResponse<DeviceSettingEntity>

    /**
     * 设置设备状态
     */
    @Headers("Need-Authorization: true")
    @POST("device/state/set")
    suspend fun setDeviceState(@Body body: DeviceSettingRequest): ApiResponse<String>

    /**
     * 获取设备配置
     */
    @Headers("Need-Authorization: true")
    @POST("device/config/get")
    suspend fun getDeviceConfig(@Body body: DeviceIdHolder): ApiResponse<DeviceConfigEntity>

    /**
     * 获取当前运动数据
     */
    @Headers("Need-Authorization: true")
    @POST("device/exercise/currentData")
    suspend fun getCurrentExerciseData(@Body body: DeviceDateRequest): ApiResponse<DeviceSportEntity>

    /**
     * 获取步数统计
     */
    @Headers("Need-Authorization: true")
    @POST("device/getsteps")
    suspend fun getSteps(@Body body: DeviceHeartRateRequest): ApiResponse<List<DeviceStepEntity>>

    /**
     * 获取运动时长
     */
    @Headers("Need-Authorization: true")
    @POST("device/exercise/time")
    suspend fun getExerciseTime(@Body body: DeviceStepRequest): ApiResponse<List<DeviceDurationEntity>>

    /**
     * 获取运动消耗
     */
    @Headers("Need-Authorization: true")
    @POST("device/exercise/energy")
    suspend fun getExerciseEnergy(@Body body: DeviceTrackRequest): ApiResponse<List<DeviceConsumeEntity>>

    /**
     * 获取运动里程
     */
    @Headers("Need-Authorization: true")
    @POST("device/exercise/distance")
    suspend fun getExerciseDistance(@Body body: DeviceRouteRequest): ApiResponse<List<DeviceDistanceEntity>>

    /**
     * 查询会员剩余时间
     */
    @Headers("Need-Authorization: true")
    @POST("device/vipTime")
    suspend fun getVipTime(@Body body: DeviceRequest): ApiResponse<Long>

    /**
     * 查看历史运动轨迹
     */
    @Headers("Need-Authorization: true")
    @POST("device/gethistoryroute")
    suspend fun getHistoryRoute(@Body body: DeviceSelectDateRequest): ApiResponse<List<DeviceTrackEntity>>

    /**
     * 流量列表
     */
    @Headers("Need-Authorization: true")
    @POST("device/gettrafficinfo")
    suspend fun getTrafficInfo(@Body body: DeviceSleepRequest): ApiResponse<List<DeviceTrafficEntity>>

    /**
     * 宠物信息更新
     */
    @Headers("Need-Authorization: true")
    @POST("pet/info/update")
    suspend fun updatePetInfo(@Body body: WearerRequest): ApiResponse<DeviceWearerIdentityEntity>
}
