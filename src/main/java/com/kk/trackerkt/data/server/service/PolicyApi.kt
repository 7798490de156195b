package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.AgreementRequest
import com.kk.trackerkt.data.server.request.LanguageRequest
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * 协议/条款
 */
interface PolicyApi {

    /**
     * 协议
     */
    @POST("policy/app")
    suspend fun getAppPolicy(@Body body: LanguageRequest): ApiResponse<String>

    /**
     * 协议,同意
     */
    @POST("policy/agree")
    suspend fun agreePolicy(
        @Header("Authorization") token: String,
        @Header("appDeviceNo") deviceNo: String,
        @Body body: AgreementRequest
    ): ApiResponse<String>
}
