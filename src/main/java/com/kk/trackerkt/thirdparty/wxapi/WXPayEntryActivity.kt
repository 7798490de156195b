/*
 * Receives WeChat payment callbacks. onCreate and onNewIntent pass the intent to
 * IWXAPI.handleIntent, which calls onResp. A payment response is logged, the pay result on
 * WechatResultBus is cleared, and the activity finishes.
 */
package com.kk.trackerkt.thirdparty.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.log.withTag
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.ui.common.helper.WechatResultBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Description：微信支付成功失败的界面,支付结果通过 {@link BaseResp}传递
 */
class WXPayEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    companion object {
        private val TAG = "ThirdParty-" + WXPayEntryActivity::class.java.simpleName
    }

    private lateinit var wxApi: IWXAPI

    /**
     * The bus is cleared whether or not the response is null; errCode is only logged, never
     * forwarded.
     */
    private fun handlePayResponse(resp: PayResp?) {
        if (resp == null) {
            TAG.withTag().debug("PayResp is null")
        } else {
            TAG.withTag().debug("errCode =${resp.errCode}, errStr = ${resp.errStr}")
        }
        WechatResultBus.clearPayResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId())
        wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        super.setIntent(intent)
        // Reuses the wxApi built in onCreate against the newly stored intent.
        wxApi.handleIntent(intent, this)
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            TAG.withTag().debug("BaseResp is null")
            return
        }
        // Responses of other types skip handling but still close the activity.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            handlePayResponse(resp as PayResp?)
        }
        finish()
    }

}
