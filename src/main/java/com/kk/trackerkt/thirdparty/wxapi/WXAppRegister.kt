/*
 * Registers the app with WeChat whenever a broadcast arrives, after logging the intent's action;
 * register can also be called directly.
 */
package com.kk.trackerkt.thirdparty.wxapi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.log.withTag
import com.kk.trackerkt.AppConfig
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Description：微信注册
 */
class WXAppRegister : BroadcastReceiver() {

    companion object {
        private val TAG = "ThirdParty-" + WXAppRegister::class.java.simpleName
        /**
         * 这个广播用来注册app到微信
         *
         * @param context
         */
        fun register(context: Context) {
            // Uses the same AppConfig.wxAppId() that the entry activities pass to createWXAPI.
            val appId = AppConfig.wxAppId()
            //创建将app注册到微信
            val iwxApp = WXAPIFactory.createWXAPI(context, appId)
            // The same id is used both to create the API object and to register it, so the two
            // stay matched.
            iwxApp.registerApp(appId)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            TAG.withTag().debug("intent is null")
        } else {
            TAG.withTag().debug("intent's action: ${intent.action}")
        }
        // Runs whether or not the intent is null; the action only affects the log line.
        register(context)
    }

}
