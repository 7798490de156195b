/*
 * Logs the URL of each page load's start and finish at debug level, after the default
 * WebViewClient handling, so WebView navigation can be traced.
 */
package com.kk.trackerkt.ui.login

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.log.debug


internal class LoggingWebViewClient : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        debug("onPageFinished, url = $url")
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        debug("onPageStarted, url = $url")
    }
}
