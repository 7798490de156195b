/*
 * Declares suspend calls that create an order for a plan, list the plans, page through order
 * history and check one order's result; each answers with a CResult.
 */
package com.kk.trackerkt.data.result

import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.model.OrderResultEntity

/**
 * Service plans and their orders (device.repository.OrderRepository).
 */
interface ReportRepository {
    /**
     * A success may still carry null data, because the data type is OrderEntity?, so callers must
     * check it.
     */
    suspend fun generateOrderByWechat(id: Long, sid: Long, accountId: String): CResult<OrderEntity?>

    suspend fun generateOrderByAlipay(id: Long, sid: Long, accountId: String): CResult<OrderEntity?>

    suspend fun queryOrderPlanList(): CResult<List<OrderPlanEntity>?>

    /**
     * Answers one OrderHistoryEntity per page, picked by pageNum and pageSize, rather than a list.
     */
    suspend fun queryOrderHistory(pageNum: Int, pageSize: Int): CResult<OrderHistoryEntity>

    /** A paid order also refreshes the device list. */
    suspend fun queryOrderResult(orderId: String): CResult<OrderResultEntity?>
}
