/*
 * Exposes order creation, plan list, history and result queries to the UI as LiveData, each
 * forwarding its arguments to one ReportRepository call inside suspend2LiveData.
 */
package com.kk.trackerkt.viewmodel

import com.kk.trackerkt.data.result.ReportRepository
import javax.inject.Inject

/**
 * 订单业务逻辑层
 */
class OrderViewModel @Inject constructor(private val orderRepository: ReportRepository): BaseViewModel(){
    /**
     * Both order paths forward productId, amountFen and fee unchanged; this one calls
     * generateOrderByWechat, the Alipay one generateOrderByAlipay.
     */
    fun generateOrderByWechat(productId:Long,amountFen: Long,fee:String)  = suspend2LiveData {
        orderRepository.generateOrderByWechat(productId, amountFen,fee)
    }

    fun generateOrderByAlipay(productId: Long,amountFen: Long,fee:String)  = suspend2LiveData {
        orderRepository.generateOrderByAlipay(productId,amountFen,fee)
    }

    fun queryOrderPlanList() = suspend2LiveData {
        orderRepository.queryOrderPlanList()
    }

    /**
     * No range check is made on paymentState or curPage here; both reach queryOrderHistory as
     * given.
     */
    fun queryOrderHistory(paymentState: Int,curPage: Int)  = suspend2LiveData {
        orderRepository.queryOrderHistory(paymentState,curPage)
    }

    /**
     * orderNo is forwarded unchecked, so an empty string reaches queryOrderResult as is.
     */
    fun queryOrderResult(orderNo:String)  = suspend2LiveData {
        orderRepository.queryOrderResult(orderNo)
    }

}
