/*
 * Receives WeChat SDK callbacks for login authorization. IWXAPI.handleIntent calls back into
 * onResp, which turns an auth response into a CResult posted to WechatResultBus and then closes
 * the activity. wxApi is set in onCreate and reused by onNewIntent, so onCreate must run first.
 */
package com.kk.trackerkt.thirdparty.wxapi

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.log.withTag
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.R
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.helper.WechatResultBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    companion object {
        private val TAG = "ThirdParty-" + WXEntryActivity::class.java.simpleName
    }

    private lateinit var wxApi: IWXAPI

    /**
     * A null response returns without posting, so bus listeners get no result for it.
     */
    private fun handleAuthResponse(resp: SendAuth.Resp?) {
        if (resp == null) {
            TAG.withTag().debug("SendAuth.Resp is null")
            return
        }
        TAG.withTag().debug("errCode = ${resp.errCode} errStr = ${resp.errStr}")
        // Only ERR_OK yields success carrying the auth code; any other errCode, such as a user
        // cancel, becomes a failure holding the wx_auth_failed string.
        val result = if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            TAG.withTag().debug("openId = ${resp.openId}, code = ${resp.code}")
            CResult.success(resp.code)
        } else {
            TAG.withTag().debug("wx auth failed")
            CResult.failedWithResId(R.string.wx_auth_failed)
        }
        WechatResultBus.postAuthResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId())
        wxApi.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stores the new intent so later getIntent calls see it rather than the launch intent.
        super.setIntent(intent)
        wxApi.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp == null) {
            TAG.withTag().debug("BaseResp is null")
            return
        }
        if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
            handleAuthResponse(resp as SendAuth.Resp?)
        }
        // Runs for every non-null response, auth or not; a null response returned earlier and
        // leaves the activity open.
        finish()
    }

}
