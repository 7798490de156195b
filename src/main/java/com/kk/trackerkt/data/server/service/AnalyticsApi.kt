package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model2.ApiResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 数据采集服务
 */
interface AnalyticsApi {

    /**
     * 异常信息
     */
    @POST("buringPoint/appError")
    suspend fun reportAppError(@Body body: RequestBody): ApiResponse<String>

    /**
     * 广告
     */
    @POST("buringPoint/appAds")
    suspend fun reportAdsEvent(@Body body: RequestBody): ApiResponse<String>

    /**
     * 页面使用情况
     */
    @POST("buringPoint/pageUse")
    suspend fun reportPageUse(@Body body: RequestBody): ApiResponse<String>

    /**
     * 应用相关数据上传
     */
    @POST("buringPoint/app")
    suspend fun reportAppStart(@Body body: RequestBody): ApiResponse<String>

    /**
     * 接口调用信息
     */
    @POST("buringPoint/interfaceCall")
    suspend fun reportInterfaceCall(@Body body: RequestBody): ApiResponse<String>

}
