/*
 * Gets an AlipayResult when a payment ends, called on the main thread.
 */
package com.kk.trackerkt.alipay

interface PayCallback {

    fun onPayResult(result: AlipayResult)

}
