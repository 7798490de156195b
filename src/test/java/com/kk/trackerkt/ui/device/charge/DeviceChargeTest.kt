/*
 * Drives the device top-up flow from settings, through choosing a plan, to the pay screen. WeChat
 * Pay is tried first and must fail with the not-installed toast. Alipay is then selected, and the
 * test checks that it lands on the processing result while the server's payment record count stays
 * at zero.
 */
package com.kk.trackerkt.ui.device.charge

import android.view.View
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.device.setting.callAsUser
import com.kk.trackerkt.ui.device.setting.openSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DeviceChargeTest : AppTest() {

    @Test
    fun aPlanPaidWithoutWeChatThenByAlipayShowsProcessingAndStaysUnpaid() {
        logIn("13800001451")
        bind("862810040000025")
        val settings = openSettings()
        settings.findViewById<View>(R.id.pay_charge_container).performClick()
        val plans = settings.next<DeviceChargePlanChooseActivity>()
        // The plan list loads asynchronously, so the pay button is awaited before it is clicked.
        waitUntil { texts(plans).contains("去支付") }
        click(plans, "去支付")
        val pay = plans.next<DeviceChargePayActivity>()
        click(pay, "确认支付") // WeChat Pay, the default: WeChat isn't installed
        assertEquals(app.getString(R.string.wechat_not_installed), toast())
        pay.findViewById<View>(R.id.alipay_tv).performClick()
        settle(700) // the pay button takes one tap in 600 ms
        click(pay, "确认支付")
        val result = pay.next<DeviceChargePayResultActivity>()
        assertTrue(texts(result).contains(app.getString(R.string.trackerkt_card_payment_processing_title)))
        // A total of zero on the first page of ten records shows that the processing screen stands
        // for a pending state, not a recorded payment.
        assertEquals(0, callAsUser("pay/record", "index" to 0, "size" to 10)["totalCount"].asInt)
    }
}
