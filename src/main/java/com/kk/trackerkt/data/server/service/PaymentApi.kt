package com.kk.trackerkt.data.server.service

import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.model2.ApiResponse
import com.kk.trackerkt.data.server.request.BaseRequest
import com.kk.trackerkt.data.server.request.OrderRequest
import com.kk.trackerkt.data.server.request.PayRequest
import com.kk.trackerkt.data.server.request.PageRequest
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 支付相关 API
 */
interface PaymentApi {

    /**
     * 获取支付方式
     */
    @POST("pay/mode")
    suspend fun getPayModes(@Body body: BaseRequest): ApiResponse<List<OrderPlanEntity>>

    /**
     * 获取支付记录
     */
    @Headers("Need-Authorization: true")
    @POST("pay/record")
    suspend fun getPayRecord(@Body body: PageRequest): ApiResponse<OrderHistoryEntity>

    /**
     * 创建订单
     */
    @Headers("Need-Authorization: true")
    @POST("pay/order")
    suspend fun createPayOrder(@Body body: PayRequest): ApiResponse<OrderEntity>

    /**
     * 确认支付
     */
    @Headers("Need-Authorization: true")
    @POST("pay/confirm")
    suspend fun confirmPay(@Body body: OrderRequest): ApiResponse<Int>
}
