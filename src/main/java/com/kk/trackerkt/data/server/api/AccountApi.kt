/*
 * Declares the suspend account and payment-order calls, each returning its payload wrapped in
 * CResult.
 */
package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.model.OrderResultEntity
import com.kk.trackerkt.data.result.CResult

interface AccountApi {

    /**
     * The WeChat and Alipay variants take the same id, code and query arguments and both yield an
     * OrderEntity.
     */
    suspend fun generateOrderByWechat(id: Long, code: Long, query: String): CResult<OrderEntity>

    suspend fun generateOrderByAlipay(id: Long, code: Long, query: String): CResult<OrderEntity>

    suspend fun queryOrderPlanList(): CResult<List<OrderPlanEntity>>

    /**
     * startIndex and pageSize page through past orders.
     */
    suspend fun queryOrderHistory(startIndex: Int, pageSize: Int): CResult<OrderHistoryEntity>

    suspend fun queryOrderResult(no: String): CResult<OrderResultEntity>
}
