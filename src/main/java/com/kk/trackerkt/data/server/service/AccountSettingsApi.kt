/*
 * Declares the Retrofit service for reading and changing account settings. All five methods carry
 * the fixed Need-Authorization: true header and return the ApiResponse envelope.
 */
package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.data.server.request.ChangeEmailRequest
import com.kk.trackerkt.data.server.request.ChangePasswordRequest
import com.kk.trackerkt.data.server.request.PhoneVerifyRequest
import com.kk.trackerkt.data.server.request.UserInfoRequest
import com.kk.trackerkt.data.model2.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * getAccountById is the only GET and takes its id from the path; the other four POST a request
 * body. getAccountInfo returns its data as a String, while getAccountById returns a UserEntity.
 */
interface AccountSettingsApi {

    /**
     * 获取用户或好友信息
     */
    @POST("account/accountInfo")
    @Headers("Need-Authorization: true")
    suspend fun getAccountInfo(@Body request: UserInfoRequest): ApiResponse<String>


    /**
     * 修改邮箱
     */
    @POST("account/email")
    @Headers("Need-Authorization: true")
    suspend fun updateEmail(@Body request: ChangeEmailRequest): ApiResponse<String>

    /**
     * 通过用户ID获取用户信息包括（姓名等）
     */
    @GET("account/{accountId}")
    @Headers("Need-Authorization: true")
    suspend fun getAccountById(@Path("accountId") accountId: Long): ApiResponse<UserEntity>



    /**
     * 修改密码
     */
    @POST("account/passwd")
    @Headers("Need-Authorization: true")
    suspend fun updatePassword(@Body request: ChangePasswordRequest): ApiResponse<String>


    /**
     * 修改手机号码
     */
    @POST("account/phoneNumber")
    @Headers("Need-Authorization: true")
     suspend fun updatePhoneNumber(@Body request: PhoneVerifyRequest): ApiResponse<String>


}
