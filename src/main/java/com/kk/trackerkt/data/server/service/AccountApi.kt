package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.model2.Token
import com.kk.trackerkt.data.server.request.PushTokenRequest
import com.kk.trackerkt.data.server.request.RefreshTokenRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 账号相关 API
 */
interface AccountApi {

    /**
     * 更新推送信息
     */
    @Headers("Need-Authorization: true")
    @POST("account/push/appinfo")
    suspend fun updatePushInfo(@Body body: PushTokenRequest): ApiResponse<String>

    /**
     * 使用刷新token获取新的token
     */
    @POST("token/refreshToken")
    suspend fun refreshToken(@Body body: RefreshTokenRequest): ApiResponse<Token>
}
