package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model2.ApiResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 图标上传相关 API
 */
interface IconUploadApi {

    /**
     * 上传宠物图标
     */
    @Headers("Need-Authorization: true")
    @POST("peticon/upload")
    suspend fun uploadPetIcon(@Body body: MultipartBody): ApiResponse<String>

    /**
     * 上传用户头像
     */
    @Headers("Need-Authorization: true")
    @POST("accounticon/upload")
    suspend fun uploadAccountIcon(@Body body: MultipartBody): ApiResponse<String>

    /**
     * 上传用户头像，授权信息与设备号由调用方传入
     */
    @POST("accounticon/upload")
    suspend fun uploadAccountIconWithDeviceNo(
        @Header("Authorization") token: String,
        @Header("appDeviceNo") deviceNo: String,
        @Body body: MultipartBody
    ): ApiResponse<String>

}
