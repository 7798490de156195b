/*
 * Implements the AccountApi order and payment calls by forwarding each one to the injected
 * PaymentApi service and returning a CResult. Each method builds a request object, runs the
 * service call inside withToken, or inside withoutToken for the plan list alone, and then
 * post-processes the outcome. That post-processing passes one of the private function objects
 * below to mapIfSuccess or mapData. These objects keep no state, and each invocation builds a
 * fresh entity.
 */
package com.kk.trackerkt.data.server.api.impl

import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.model.OrderResultEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.data.server.api.AccountApi
import com.kk.trackerkt.data.server.coroutine.withToken
import com.kk.trackerkt.data.server.coroutine.withoutToken
import com.kk.trackerkt.data.server.request.BaseRequest
import com.kk.trackerkt.data.server.request.OrderRequest
import com.kk.trackerkt.data.server.request.PageRequest
import com.kk.trackerkt.data.server.request.PayRequest
import com.kk.trackerkt.data.server.service.PaymentApi
import javax.inject.Inject

class OrderApi @Inject constructor(
    private val orderService: PaymentApi,
) : AccountApi {
    override suspend fun generateOrderByWechat(
        deviceId: Long,
        planId: Long,
        remark: String,
    ): CResult<OrderEntity> = withToken {
        // The WeChat and Alipay methods differ only in the PayRequest factory they use:
        // createPrimaryPayment here and createSecondaryPayment below.
        orderService.createPayOrder(
            PayRequest.createPrimaryPayment(deviceId, planId, remark),
        )
    }.mapIfSuccess(DefaultWechatOrder)

    override suspend fun generateOrderByAlipay(
        deviceId: Long,
        planId: Long,
        remark: String,
    ): CResult<OrderEntity> = withToken {
        orderService.createPayOrder(
            PayRequest.createSecondaryPayment(deviceId, planId, remark),
        )
    }.mapIfSuccess(DefaultAlipayOrder)

    override suspend fun queryOrderResult(
        orderNo: String,
    ): CResult<OrderResultEntity> = withToken {
        orderService.confirmPay(OrderRequest(orderNo))
    }.mapData(OrderResultFromCode)

    override suspend fun queryOrderHistory(
        index: Int,
        size: Int,
    ): CResult<OrderHistoryEntity> = withToken {
        // Post-processing runs in order: DefaultOrderHistory goes to mapIfSuccess first, then the
        // result is passed through OrderHistoryNormalizer.
        orderService.getPayRecord(PageRequest(index, size))
    }.mapIfSuccess(DefaultOrderHistory).mapData(
        OrderHistoryNormalizer,
    )

    override suspend fun queryOrderPlanList(): CResult<List<OrderPlanEntity>> = withoutToken {
        orderService.getPayModes(BaseRequest())
    }.mapIfSuccess(EmptyOrderPlanList)

    private data object DefaultAlipayOrder : () -> OrderEntity {
        override fun invoke() = OrderEntity()
    }

    private data object DefaultWechatOrder : () -> OrderEntity {
        override fun invoke() = OrderEntity()
    }

    private data object DefaultOrderHistory : () -> OrderHistoryEntity {
        override fun invoke() = OrderHistoryEntity()
    }

    // Clamps a negative total count to zero.
    private data object OrderHistoryNormalizer : (OrderHistoryEntity) -> OrderHistoryEntity {
        override fun invoke(history: OrderHistoryEntity): OrderHistoryEntity {
            // The clamp changes the passed history in place and returns that same instance, so a
            // totalCount of -3 becomes 0 while 5 stays 5.
            if (history.totalCount < 0) {
                history.totalCount = 0
            }
            return history
        }
    }

    private data object EmptyOrderPlanList : () -> List<OrderPlanEntity> {
        override fun invoke() = emptyList<OrderPlanEntity>()
    }

    private data object OrderResultFromCode : (Int?) -> OrderResultEntity {
        /**
         * A null code maps to OrderResultEntity(0), and any other code passes through unchanged,
         * so 7 gives OrderResultEntity(7).
         */
        override fun invoke(code: Int?) = if (code == null) {
            OrderResultEntity(0)
        } else {
            OrderResultEntity(code)
        }
    }
}
