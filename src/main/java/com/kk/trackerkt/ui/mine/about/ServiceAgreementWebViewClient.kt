/*
 * Logs the start and end of each page load in the service-agreement WebView. Because a client is
 * set, links tapped in the page load inside that WebView and are not handed to another app.
 */
package com.kk.trackerkt.ui.mine.about

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.log.debug


/** 软件协议设置 */
class ServiceAgreementWebViewClient: WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        debug("onPageFinished, url = $url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        debug("onPageStarted, url = $url")
    }
}
