/*
 * Shows one pay button. A tap parses a hard-coded order JSON into a PayReq, sends it through the
 * WeChat API, and toasts progress or the error. wxApi and payButton are set in onCreate and
 * dereferenced with !! in the listener, so clicks rely on onCreate having run.
 */
package com.kk.trackerkt.thirdparty.wxapi

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.kk.trackerkt.AppConfig
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * 示例代码，微信支付
 */
class WXPayTestActivity : AppCompatActivity() {

    private var wxApi: IWXAPI? = null
    private var payButton: Button? = null

    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Disabled first so repeated taps cannot send a second request.
            payButton!!.isEnabled = false

            Toast.makeText(this@WXPayTestActivity, "获取订单中...", Toast.LENGTH_SHORT).show()
            try {
                // org.json accepts the unquoted keys in this literal.
                val json =
                    JSONObject("{appid:\"YOUR_WX_APP_ID\",partnerid:\"YOUR_PARTNER_ID\",package:\"Sign=WXPay\",noncestr:\"71d510885aa8813dff023d75c09dcb94\",timestamp:1552872691,prepayid:\"YOUR_PREPAY_ID\",sign:\"YOUR_SIGN\"}")
                // An order carrying retcode is treated as an error reply, and its retmsg is shown
                // instead of paying.
                if (!json.has("retcode")) {
                    val req = PayReq()
                    req.appId = json.getString("appid")
                    req.partnerId = json.getString("partnerid")
                    req.prepayId = json.getString("prepayid")
                    req.nonceStr = json.getString("noncestr")
                    // getString turns the numeric timestamp into its decimal text, since
                    // PayReq.timeStamp is a string.
                    req.timeStamp = json.getString("timestamp")
                    req.packageValue = json.getString("package")
                    req.sign = json.getString("sign")
                    req.extData = "app data"

                    Toast.makeText(this@WXPayTestActivity, "正常调起支付", Toast.LENGTH_SHORT).show()
                    wxApi!!.sendReq(req)
                } else {
                    Log.d("PAY_GET", "返回错误" + json.getString("retmsg"))
                    Toast.makeText(
                        this@WXPayTestActivity,
                        "返回错误" + json.getString("retmsg"),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                // Any parse failure, such as a missing key throwing JSONException, ends up here
                // and is logged and toasted.
                Log.e("PAY_GET", "异常：" + e.message)
                Toast.makeText(this@WXPayTestActivity, "异常：" + e.message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId())
        payButton = Button(this).apply { text = "支付" }
        setContentView(payButton)
        payButton!!.setOnClickListener(clickListener)
    }

}
