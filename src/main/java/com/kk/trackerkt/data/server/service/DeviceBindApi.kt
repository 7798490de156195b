package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.DeviceBindEntity
import com.kk.trackerkt.data.model.DeviceBindStateEntity
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.ApplyBindDeviceRequest
import com.kk.trackerkt.data.server.request.ApplyBindDeviceRequest2
import com.kk.trackerkt.data.server.request.BindDeviceRequest
import com.kk.trackerkt.data.server.request.DeviceRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.QueryDeviceBindStateRequest
import com.kk.trackerkt.data.server.request.TransferDeviceRequest
import com.kk.trackerkt.data.server.request.UnbindAssistDeviceRequest
import com.kk.trackerkt.data.server.request.UnbindOwnerDeviceRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 设备绑定相关 API
 */
interface DeviceBindApi {

    /**
     * 查询用户宠物／设备列表
     */
    @Headers("Need-Authorization: true")
    @POST("device/getDeviceInfo")
    suspend fun getDeviceInfo(@Body body: LogoutRequest): ApiResponse<List<DeviceEntity>>

    /**
     * 绑定设备
     */
    @Headers("Need-Authorization: true")
    @POST("device/bind")
    suspend fun bindDevice(@Body body: BindDeviceRequest): ApiResponse<DeviceBindEntity>

    /**
     * 查询设备绑定状态
     */
    @POST("device/bind/state")
    suspend fun getBindState(@Body body: QueryDeviceBindStateRequest): ApiResponse<DeviceBindStateEntity>

    /**
     * 解绑协助账号
     */
    @Headers("Need-Authorization: true")
    @POST("device/unbind/assistAccount")
    suspend fun unbindAssistAccount(@Body body: UnbindAssistDeviceRequest): ApiResponse<String>

    /**
     * 解绑设备
     */
    @Headers("Need-Authorization: true")
    @POST("device/unbind")
    suspend fun unbindDevice(@Body body: UnbindOwnerDeviceRequest): ApiResponse<String>

    /**
     * 查询设备绑定用户
     */
    @Headers("Need-Authorization: true")
    @POST("device/bindaccount")
    suspend fun getBindAccounts(@Body body: DeviceRequest): ApiResponse<List<DeviceBindUserEntity>>

    /**
     * 转让设备
     */
    @Headers("Need-Authorization: true")
    @POST("device/device")
    suspend fun updateDevice(@Body body: TransferDeviceRequest): ApiResponse<String>

    /**
     * 申请绑定设备
     */
    @Headers("Need-Authorization: true")
    @POST("device/apply/bind")
    suspend fun applyBind(@Body body: ApplyBindDeviceRequest2): ApiResponse<String>

    /**
     * 处理绑定请求
     */
    @Headers("Need-Authorization: true")
    @POST("device/bound/operation")
    suspend fun performBoundOperation(@Body body: ApplyBindDeviceRequest): ApiResponse<String>
}
