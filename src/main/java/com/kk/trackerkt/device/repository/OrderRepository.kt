/*
 * Passes order creation, payment-result, history and plan queries to the account API and returns
 * its CResult. The payment-result query runs extra steps inside the block given to
 * suspendMapIfSuccess. That block posts a device-list-changed event, logs, and asks the detail
 * repository to refresh the device list. History page numbers are clamped before the call.
 */
package com.kk.trackerkt.device.repository

import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.model.OrderResultEntity
import com.kk.trackerkt.data.result.ActionSource
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.result.DetailRepository
import com.kk.trackerkt.data.result.ReportRepository
import app.log.Logger
import javax.inject.Inject

/**
 * 商品Repository
 */
class OrderRepository @Inject constructor(
    private val eventRepository: ActionSource,
    private val deviceManagerRepository: DetailRepository,
    private val orderApi: com.kk.trackerkt.data.server.api.AccountApi
) : ReportRepository {
    companion object {
        /**
         * Gives log lines the tag Data-OrderRepository.
         */
        private val TAG = "Data-" + OrderRepository::class.java.simpleName
    }

    override suspend fun generateOrderByWechat(id: Long, sid: Long, accountId: String): CResult<OrderEntity?> = orderApi.generateOrderByWechat(id, sid, accountId)

    override suspend fun generateOrderByAlipay(id: Long, sid: Long, accountId: String): CResult<OrderEntity?> = orderApi.generateOrderByAlipay(id, sid, accountId)

    override suspend fun queryOrderResult(orderId: String): CResult<OrderResultEntity?> = orderApi.queryOrderResult(orderId).suspendMapIfSuccess {
        //支付成功后，通知事件中心尝试刷新列表
        eventRepository.getDeviceListChangedEvent().post(null)
        Logger.tag(TAG).debug("tryRefreshDeviceList() after order pay success")
        deviceManagerRepository.tryRefreshDeviceList()
        // Returning it keeps the mapped value as the same OrderResultEntity, so the block only
        // adds side effects.
        it
    }

    /**
     * A pageNum of 0 or -3 becomes 1; pageSize is passed unchanged.
     */
    override suspend fun queryOrderHistory(pageNum: Int, pageSize: Int): CResult<OrderHistoryEntity> = orderApi.queryOrderHistory(pageNum.coerceAtLeast(1), pageSize)

    override suspend fun queryOrderPlanList(): CResult<List<OrderPlanEntity>?> = orderApi.queryOrderPlanList()
}
