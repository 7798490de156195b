package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.CommandRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 设备控制相关 API
 */
interface DeviceCommandApi {

    /**
     * 向设备下发命令
     */
    @Headers("Need-Authorization: true")
    @POST("device/cmd")
    suspend fun sendCommand(@Body body: CommandRequest): ApiResponse<String>
}
