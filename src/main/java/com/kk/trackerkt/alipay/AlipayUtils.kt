package com.kk.trackerkt.alipay

import android.annotation.SuppressLint
import android.app.Activity
import com.alipay.sdk.app.EnvUtils
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Runs the Alipay payment off the main thread and reports the result on the main thread.
 */
@SuppressLint("CheckResult")
fun pay(activity: Activity, orderInfo: String?, callback: PayCallback) {
    GlobalScope.launch(Dispatchers.IO) {
        val payTask = PayTask(activity)
        // payV2 blocks until the payment flow ends, which is why it runs on Dispatchers.IO and not
        // on Main.
        val resultInfo = payTask.payV2(orderInfo, true)
        withContext(Dispatchers.Main) {
            // Switching back to Main lets callbacks update views directly.
            callback.onPayResult(AlipayResult(resultInfo))
        }
    }
}

/**
 * 设置支付宝沙箱测试
 *
 * @param sandbox 是否测试
 */
fun setSandbox(sandbox: Boolean) {
    // Call this before pay() so the chosen environment is already set when the PayTask is created.
    if (sandbox) {
        EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX)
    } else {
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE)
    }
}
