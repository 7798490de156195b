/*
 * Shows the service agreement in a WebView. On create it observes the agreement query from
 * PolicyViewModel, and ResultFeedback presents each result in the content container. On success,
 * the returned data is loaded as a URL. The retry callback given to ResultFeedback runs the query
 * and the observation again.
 */
package com.kk.trackerkt.ui.mine.about

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.webkit.WebView
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.PolicyViewModel

/** 软件协议 */
class ServiceAgreementActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_web_view)
        observeViewModel()
    }

    /**
     * Created on first use inside observeViewModel, which runs on the main thread, so lazy is set
     * to use no synchronization.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, PolicyViewModel::class.java)
    }

    /** 监听软件协议数据 */
    private fun observeViewModel() {
        viewModel.queryServiceAgreement().observe(this) {
            ResultFeedback.showResult(it, contentContainer) {
                // A retry starts a new query and adds another observer to it; the earlier LiveData
                // is not reused.
                observeViewModel()
            }

            if (it.isSuccess()) {
                // Only a successful result carries the page address; other results are left to
                // ResultFeedback.
                loadPage(it.data)
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadPage(url: String?) {

        // Each step looks up the WebView again by id. The transparent background lets the
        // container's background show through the view.
        findViewById<WebView>(R.id.web_view).setBackgroundColor(Color.TRANSPARENT)
        // 设置网页链接此应用打开
        findViewById<WebView>(R.id.web_view).webViewClient = ServiceAgreementWebViewClient()
        // JavaScript is turned on for the loaded page, which is why the SetJavaScriptEnabled lint
        // warning is suppressed above.
        findViewById<WebView>(R.id.web_view).settings.run {
            // 打开js功能支持
            javaScriptEnabled = true
        }
        // 加载链接
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ServiceAgreementActivity::class.java))
        }
    }
}
