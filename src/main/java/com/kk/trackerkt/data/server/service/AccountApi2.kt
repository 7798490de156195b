/*
 * Declares the Retrofit service for account and WeChat login endpoints. Retrofit builds the
 * implementation, and every method is a suspend call returning the server ApiResponse envelope
 * with a typed data field. Only saveAccount, deleteAccount and logout carry the fixed
 * Need-Authorization: true header. uploadWxUserInfo instead takes its Authorization and
 * appDeviceNo headers as arguments, and Retrofit omits the Authorization header when that argument
 * is null.
 */
package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.AccountStatusEntity
import com.kk.trackerkt.data.server.request.BaseRequest
import com.kk.trackerkt.data.server.request.BindAccountRequest
import com.kk.trackerkt.data.server.request.CheckVerifyCodeRequest
import com.kk.trackerkt.data.server.request.IdentityInfoRequest
import com.kk.trackerkt.data.server.request.ImproveAccountProfileRequest
import com.kk.trackerkt.data.server.request.LoginByWechatRequest
import com.kk.trackerkt.data.server.request.LoginRequest
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.RegisterAccountRequest
import com.kk.trackerkt.data.server.request.RegisterRequest
import com.kk.trackerkt.data.server.request.RenewRequest
import com.kk.trackerkt.data.server.request.ResetPasswordRequest
import com.kk.trackerkt.data.server.request.UserProfileRequest
import com.kk.trackerkt.data.server.request.VerificationCodeRequest
import com.kk.trackerkt.data.model2.AccountLoginResult
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.model2.WxLoginResult
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Paths have no leading slash, so they resolve against the base URL of the Retrofit instance that
 * creates this interface. sendVerificationCode and requestVerificationCodeNumber send the same
 * VerificationCodeRequest body to different paths, and both return an Int. deleteAccount puts the
 * account id in the path of a DELETE request. AccountSettingsApi.getAccountById reads that same
 * path with GET.
 */
interface AccountApi2 {

    /**
     * 注册
     */
    @POST("account/register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<AccountLoginResult>

    /**
     *获取验证码
     */
    @POST("account/verificationCode")
    suspend fun sendVerificationCode(@Body request: VerificationCodeRequest): ApiResponse<Int>

    /**
     * 等待验证码的的时间
     */
    @POST("account/verificationCode/number")
    suspend fun requestVerificationCodeNumber(@Body request: VerificationCodeRequest): ApiResponse<Int>

    /**
     * 验证码验证
     */
    @POST("account/verifyCode")
    suspend fun verifyCode(@Body request: CheckVerifyCodeRequest): ApiResponse<String>

    /**
     * 用户登录（账号密码登录）
     */
    @POST("account/login")
    suspend fun login(@Body request: RegisterAccountRequest): ApiResponse<AccountLoginResult>


    /**
     *获取默认名字
     */
    @POST("account/defaultName")
    suspend fun getDefaultName(@Body request: BaseRequest): ApiResponse<String>

    /**
     * Sends a LoginRequest body, unlike login, which sends a RegisterAccountRequest. The header
     * value is fixed by the annotation rather than passed in on each call.
     */
    @Headers("Need-Authorization: true")
    @POST("account/account")
    suspend fun saveAccount(@Body request: LoginRequest): ApiResponse<String>

    /**
     * 忘记密码
     */
    @POST("account/passwdForgetting")
    suspend fun forgetPassword(@Body request: ResetPasswordRequest): ApiResponse<String>

    /**
     * 删除账号
     */
    @Headers("Need-Authorization: true")
    @DELETE("account/{accountId}")
    suspend fun deleteAccount(@Path("accountId") accountId: Long): ApiResponse<String>


    /**
     * 退出账号
     */
    @Headers("Need-Authorization: true")
    @POST("account/logout")
    suspend fun logout(@Body request: LogoutRequest): ApiResponse<String>

    /**
     * Declares no Need-Authorization header. It returns the same AccountLoginResult type as
     * register and login, so callers can read its data the same way.
     */
    @POST("account/renew")
    suspend fun renewAccount(@Body request: RenewRequest): ApiResponse<AccountLoginResult>


    /**
     * 获取微信用户信息 wx/userinfo2
     */
    @POST("wx/userinfo2")
    suspend fun uploadWxUserInfo(
        @Header("Authorization") authorization: String?,
        @Header("appDeviceNo") appDeviceNo: String,
        @Body request: UserProfileRequest
    ): ApiResponse<AccountLoginResult>

    /**
     * 更新微信用户信息
     */
    @POST("wx/userinfo")
    suspend fun updateWxUserInfo(@Body request: ImproveAccountProfileRequest): ApiResponse<AccountLoginResult>


    /**
     * 微信登录
     */
    @POST("wx/login")
    suspend fun wxLogin(@Body request: LoginByWechatRequest): ApiResponse<WxLoginResult>

    /**
     * 绑定微信账号
     */
    @POST("wx/bind/registeredaccount")
    suspend fun bindRegisteredAccount(@Body request: BindAccountRequest): ApiResponse<AccountLoginResult>


    /**
     * 获取用户或好友信息
     */
    @POST("account/identityinfo")
    suspend fun getIdentityInfo(@Body request: IdentityInfoRequest): ApiResponse<AccountStatusEntity>


}
