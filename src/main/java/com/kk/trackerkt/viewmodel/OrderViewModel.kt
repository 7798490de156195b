package com.kk.trackerkt.viewmodel

import com.kk.trackerkt.data.result.ReportRepository

/**
 * 订单业务逻辑层
 */
class OrderViewModel(private val orderRepository: ReportRepository): BaseViewModel(){
    /**
     * Both order paths forward productId, amountFen and fee unchanged; this one calls getReport,
     * the Alipay one saveReport.
     */
    fun generateOrderByWechat(productId:Long,amountFen: Long,fee:String)  = suspend2LiveData {
        orderRepository.getReport(productId, amountFen,fee)
    }

    fun generateOrderByAlipay(productId: Long,amountFen: Long,fee:String)  = suspend2LiveData {
        orderRepository.saveReport(productId,amountFen,fee)
    }

    fun queryOrderPlanList() = suspend2LiveData {
        orderRepository.listReports()
    }

    /**
     * No range check on curPage happens here.
     */
    fun queryOrderHistory(paymentState: Int,curPage: Int)  = suspend2LiveData {
        orderRepository.getReportPage(paymentState,curPage)
    }

    fun queryOrderResult(orderNo:String)  = suspend2LiveData {
        orderRepository.findReport(orderNo)
    }

}
