/*
 * Pays for a device plan. It shows the plan's content and price, lets the user choose WeChat Pay
 * or Alipay, asks the order view model to create an order of that kind, then hands the returned
 * order to the matching payment SDK. When the SDK reports back, through the Alipay callback or
 * through WechatResultBus for WeChat, it queries the order result by order number and opens the
 * result screen on success. payType picks the branch, payEntity carries the order from launch to
 * the WeChat callback, and payAllowed blocks back navigation while the query is loading.
 */
package com.kk.trackerkt.ui.device.charge

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

import app.log.debug
import app.log.warn
import app.view.setDebounceClickListener

import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.ImageTextView
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.alipay.AlipayResult
import com.kk.trackerkt.alipay.pay
import com.kk.trackerkt.alipay.setSandbox
import com.kk.trackerkt.alipay.PayCallback
import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.thirdparty.wxapi.WXApiHelper
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.common.helper.WechatResultBus
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.OrderViewModel

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class DeviceChargePayActivity : BaseToolbarActivity() {

    companion object {

        fun launch(activity: Activity, deviceId: Long, planEntity: OrderPlanEntity) {
            val intent = Intent(activity, DeviceChargePayActivity::class.java)
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            intent.putExtra("KEY_PLAN_ENTITY", planEntity)
            activity.startActivity(intent)
        }
    }

    // 0: WeChat Pay, 1: Alipay
    private var payType = 0

    /**
     * Set just before an SDK is launched so the WeChat result, which arrives later through
     * WechatResultBus, can find its order number.
     */
    private var payEntity: OrderEntity? = null

    /**
     * Read by onBackRequested; starts true and is updated from each order query emission.
     */
    private var payAllowed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        setSandbox(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_charge_pay)
        showOrderInfo()
        setupNavigation()
    }

    /**
     * Without the super call, back is ignored while payAllowed is false.
     */
    override fun onBackRequested() {
        if (payAllowed) {
            super.onBackRequested()
        }
    }

    private fun observePayResult(orderNo: String) {
        // The feedback is attached to the window's root view rather than the content container, so
        // it covers the whole window.
        val decorView = window.decorView as ViewGroup
        val confirmingTitle = getString(R.string.order_result_confirming)
        orderViewModelLazy.queryOrderResult(orderNo).observe(this, Observer { result ->
            ResultFeedback.showResultText(result, decorView, confirmingTitle)
            // After each query result, back is allowed unless the query is still loading.
            payAllowed = !result.isLoading
            if (result.isSuccess) {
                DeviceChargePayResultActivity.Companion.start(this, result.data)
            }
        })
    }

    private fun showOrderInfo() {
        orderDetailView.text = planEntityLazy.planContent
        orderFeeView.text = planEntityLazy.planPrice
    }

    private fun launchAlipay(order: OrderEntity) {
        payEntity = order
        val orderNo = order.orderNo
        // The Alipay result is only logged; the order status is queried by order number whatever
        // the result says.
        pay(this, order.payInfo, object : PayCallback {
            override fun onPayResult(result: AlipayResult) {
                debug("result = %s", result)
                observePayResult(orderNo)
            }
        })
    }

    private fun launchWechatPay(order: OrderEntity) {
        payEntity = order
        // If payParams is null, nothing is sent even though payEntity is already set. Inside
        // apply, the bare names are fields of payParams.
        val payParams = order.payParams
        payParams?.apply {
            try {
                WXApiHelper.sendPayRequest(wxApiLazy, appId, partnerId, prepayId, nonceStr, timeStamp, packageValue, sign)
            } catch (e: Exception) {
                // An exception from the send is printed and not rethrown.
                e.printStackTrace()
            }
        }
    }

    /**
     * Swaps the checked and unchecked end icons so one option at a time shows checked; any other
     * view leaves payType and the icons unchanged.
     */
    private fun selectPayType(view: View) {
        if (view.id == R.id.wechat_tv) {
            payType = 0
            wechatView.setDrawableEnd(ContextCompat.getDrawable(this, R.mipmap.ic_pay_type_checked))
            alipayView.setDrawableEnd(ContextCompat.getDrawable(this, R.mipmap.ic_pay_type_unchecked))
        } else if (view.id == R.id.alipay_tv) {
            payType = 1
            wechatView.setDrawableEnd(ContextCompat.getDrawable(this, R.mipmap.ic_pay_type_unchecked))
            alipayView.setDrawableEnd(ContextCompat.getDrawable(this, R.mipmap.ic_pay_type_checked))
        }
    }

    private fun setupNavigation() {
        wechatView.setDebounceClickListener {
            selectPayType(it)
        }

        alipayView.setDebounceClickListener {
            selectPayType(it)
        }

        confirmButton.setDebounceClickListener {
            pay()
        }

        WechatResultBus.observePayResult(this, Observer {
            // A WeChat result with no launched order is logged and dropped.
            val entity = payEntity ?: let {
                warn("entity is null after received wechat pay callback")
                return@Observer
            }
            observePayResult(entity.orderNo)
        })
    }

    private fun pay() {
        // WeChat requires its app installed; otherwise a toast is shown and no order is created. A
        // payType other than 0 or 1 yields null, so nothing is observed.
        val orderEntityResult: LiveData<CResult<OrderEntity?>>? = if (payType == 0) {
            if (wxApiLazy.isWXAppInstalled.not()) {
                ToastHelper.showToastResource(R.string.wechat_not_installed)
                return
            }
            orderViewModelLazy.generateOrderByWechat(deviceIdLazy, planEntityLazy.planId, planEntityLazy.planPrice)
        } else if (payType == 1) {
            orderViewModelLazy.generateOrderByAlipay(deviceIdLazy, planEntityLazy.planId, planEntityLazy.planPrice)
        } else {
            null
        }

        orderEntityResult?.observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            if (result.isSuccess) {
                // payType is read again when the result arrives, not when the order was requested.
                if (payType == 0) {
                    launchWechatPay(result.data!!)
                } else if (payType == 1) {
                    launchAlipay(result.data!!)
                }
            }
        })
    }

    private val orderDetailView: AppCompatTextView
        get() = findViewById(R.id.order_detail_tv)

    private val orderFeeView: AppCompatTextView
        get() = findViewById(R.id.order_fee_tv)

    private val wechatView: ImageTextView
        get() = findViewById(R.id.wechat_tv)

    private val alipayView: ImageTextView
        get() = findViewById(R.id.alipay_tv)

    private val confirmButton: AppCompatButton
        get() = findViewById(R.id.confirm_btn)

    /**
     * Created on first use with the app id from AppConfig.
     */
    private val wxApiLazy: IWXAPI by lazy(LazyThreadSafetyMode.NONE) {
        WXAPIFactory.createWXAPI(this, AppConfig.getAppId())
    }

    private val orderViewModelLazy by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, OrderViewModel::class.java)
    }

    private val deviceIdLazy by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L
    }

    /**
     * The plan extra is required: if it is absent, the first access, in showOrderInfo during
     * onCreate, throws a NullPointerException.
     */
    private val planEntityLazy by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<OrderPlanEntity>("KEY_PLAN_ENTITY")!!
    }
}
