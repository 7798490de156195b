/*
 * Builds WeChat SDK request objects and hands them to a caller-supplied IWXAPI. One is a login
 * authorization request carrying a fresh random state. The other is a payment request filled from
 * the caller's order fields.
 */
package com.kk.trackerkt.thirdparty.wxapi

import app.device.probe.RandomStrings
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI

object WXApiHelper {

    private fun createNonceStr(): String {
        return RandomStrings.randomAlphanumeric(20)
    }

    @JvmStatic
    fun sendAuthRequest(wxApi: IWXAPI) {
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            // Each call draws a new 20-character alphanumeric nonce, so every auth attempt gets
            // its own state value.
            state = createNonceStr()
        }
        wxApi.sendReq(req)
    }

    @JvmStatic
    fun sendPayRequest(
        wxApi: IWXAPI,
        appId: String?,
        partnerId: String?,
        prepayId: String?,
        nonceStr: String?,
        timeStamp: String?,
        packageValue: String?,
        sign: String?
    ) {
        // Every argument is copied as given, nulls included; nothing is signed or checked here.
        val req = PayReq().apply {
            this.appId = appId
            this.partnerId = partnerId
            this.prepayId = prepayId
            this.nonceStr = nonceStr
            this.timeStamp = timeStamp
            this.packageValue = packageValue
            this.sign = sign
        }
        wxApi.sendReq(req)
    }
}
