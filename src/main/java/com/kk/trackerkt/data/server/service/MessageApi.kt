package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.LogoutRequest
import com.kk.trackerkt.data.server.request.UpdateMessageStateRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 消息相关 API
 */
interface MessageApi {

    /**
     * 获取消息状态
     */
    @Headers("Need-Authorization: true")
    @POST("message/state/get")
    suspend fun getMessageStates(@Body body: LogoutRequest): ApiResponse<List<DeviceInfoEntity>>

    /**
     * 获取绑定请求消息
     */
    @Headers("Need-Authorization: true")
    @POST("message/boundrequest/get")
    suspend fun getBoundRequests(@Body body: LogoutRequest): ApiResponse<List<MessageApplyBindEntity>>

    /**
     * 未读消息
     */
    @Headers("Need-Authorization: true")
    @POST("account/unread/notice")
    suspend fun getUnreadNoticeCount(@Body body: LogoutRequest): ApiResponse<Int>

    /**
     * 消息状态变更
     */
    @Headers("Need-Authorization: true")
    @POST("message/state")
    suspend fun updateMessageState(@Body body: UpdateMessageStateRequest): ApiResponse<String>
}
