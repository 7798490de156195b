/*
 * Wraps two EventBus channels for results coming back from WeChat: auth results typed as
 * CResult<String>, and pay results carried as Any. Posting and observing look up the same string
 * key, so both sides must go through these functions to meet.
 */
package com.kk.trackerkt.ui.common.helper

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.kk.trackerkt.data.result.CResult
import app.event.EventBus

object WechatResultBus {
    // 仅做类型转换，实际传入的仍是 T 的 Class
    @Suppress("UNCHECKED_CAST")
    private fun <T> resultClassOf(type: Class<T>): Class<CResult<T>> {
        return type as Class<CResult<T>>
    }

    fun postAuthResult(result: CResult<String>) {
        EventBus.getTypedObservable("UI-KEY_WECHAT_AUTH_RESULT", resultClassOf(String::class.java)).post(result)
    }

    fun clearPayResult() {
        // Posts null, so pay observers must accept a null value as the cleared state.
        EventBus.getObservable<Any>("UI-KEY_WECHAT_PAY_RESULT").post(null)
    }

    fun observeAuthResult(lifecycleOwner: LifecycleOwner, observer: Observer<CResult<String>>) {
        EventBus.getTypedObservable("UI-KEY_WECHAT_AUTH_RESULT", resultClassOf(String::class.java))
            .observe(lifecycleOwner) { observer.onChanged(it) }
    }

    fun observePayResult(lifecycleOwner: LifecycleOwner, observer: Observer<Any>) {
        EventBus.getObservable<Any>("UI-KEY_WECHAT_PAY_RESULT")
            .observe(lifecycleOwner) { observer.onChanged(it) }
    }
}
