/*
 * Shows a web page whose URL comes from the launching intent, with the toolbar title following the
 * page's title. Launcher.start stores the URL. onCreate reads it before setupWebView sets up the
 * clients and loads it. WebClient only logs page start and finish.
 */
package com.kk.trackerkt.ui.common.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import app.log.withTag
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import kotlinx.android.synthetic.main.activity_webview.*

class WebViewActivity : BaseToolbarActivity() {

    private var url: String? = null

    private fun setupWebView() {
        // Transparent, so the content container's background shows through until the page paints.
        web_view.setBackgroundColor(Color.TRANSPARENT)
        web_view.webViewClient = WebClient()
        web_view.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView, title: String) {
                // Replaces the manifest label title set by BaseToolbarActivity once the page
                // reports its own title.
                toolbarView.setTitle(title)
            }
        }
        web_view.settings.javaScriptEnabled = true

        web_view.loadUrl(url)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates into the toolbar content container, so web_view exists before setupWebView
        // runs.
        super.setContentView(R.layout.activity_webview)

        intent?.run {
            url = getStringExtra(WebViewActivity.KEY_URL)
        }

        setupWebView()
    }

    // A nested rather than inner class, so it holds no activity reference; it reaches TAG through
    // the companion.
    private class WebClient : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            withTag(TAG).debug("onPageStarted, url = $url")
        }

        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            withTag(TAG).debug("onPageFinished, url = $url")
        }
    }

    companion object Launcher {

        private const val KEY_URL = "KEY_URL"

        private val TAG = "UI-" + WebViewActivity::class.java.simpleName

        fun start(packageContext: Activity, url: String) {
            val intent = Intent(packageContext, WebViewActivity::class.java)
            intent.putExtra(WebViewActivity.KEY_URL, url)
            // Started without a result, unlike AvatarChooseActivity.
            packageContext.startActivity(intent)
        }
    }
}
