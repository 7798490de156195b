package com.kk.trackerkt.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.PolicyViewModel

/**
 * Shows the service agreement and privacy policy pages. Agreeing opens the main screen, and
 * declining leads to login.
 */
class ServicePrivacyActivity : BaseToolbarActivity() {

    private val policyViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, PolicyViewModel::class.java)
    }

    /**
     * Missing extras default to 0 and an empty token. These defaults are passed unchecked to the
     * agree request.
     */
    private val accountId by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra(KEY_ACCOUNT_ID, 0L) ?: 0L }
    private val accessToken by lazy(LazyThreadSafetyMode.NONE) { intent?.getStringExtra(KEY_ACCESS_TOKEN) ?: "" }
    /**
     * A default of 0 reaches the remaining-days dialog when no expiry time was supplied.
     */
    private val expiredTime by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra(KEY_EXPIRED_TIME, 0L) ?: 0L }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_privacy)
        lockBackNavigation()
        setupNavigation()
        observePolicy()
    }

    private fun observePolicy() {
        policyViewModel.queryServiceAgreementAndPrivacyPolicy().observe(this, Observer { result ->
            ResultFeedback.showResult(result, contentContainer) { observePolicy() }
            if (result.isSuccess) {
                // The result data is used directly as the page URL.
                loadPage(result.data)
            }
        })
    }

    private fun observeLogin() {
        // Each agree tap starts a new request with its own observer. Only the debounce listener
        // limits repeated taps.
        policyViewModel.agreeServiceAgreementAndPrivacyPolicy(
            accountId, accessToken).observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            if (result.isSuccess) {
                TrackerActivity.start(this)
            }
        })
    }

    private fun loadPage(url: String?) {

        findViewById<LinearLayout>(R.id.root_view).visibility = View.VISIBLE
        findViewById<WebView>(R.id.web_view).setBackgroundColor(Color.TRANSPARENT)
        findViewById<WebView>(R.id.web_view).webViewClient = LoggingWebViewClient()
        findViewById<WebView>(R.id.web_view).settings.apply {
            // JavaScript is enabled for the policy page. The client only logs, so URL handling
            // stays with the WebView default.
            javaScriptEnabled = true
        }
        findViewById<WebView>(R.id.web_view).loadUrl(url)
    }

    private fun setupNavigation() {
        findViewById<AppCompatButton>(R.id.disagree_tv).setDebounceClickListener {
            showLoginDialog()
        }
        findViewById<AppCompatButton>(R.id.agree_tv).setDebounceClickListener {
            observeLogin()
        }
    }

    private fun showLoginDialog() {
        // Declining shows a dialog driven by expiredTime. Login opens only from the dialog's
        // callback.
        DialogHelper.showRemainingDaysDialog(this, supportFragmentManager, expiredTime) {
            LoginActivity.startWithAccount(this)
        }
    }

    companion object Navigator {
        private const val KEY_ACCOUNT_ID = "KEY_ACCOUNT_ID"
        private const val KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN"
        private const val KEY_EXPIRED_TIME = "KEY_EXPIRED_TIME"

        fun start(activity: Activity, accountId: Long, accessToken: String?, expiredTime: Long) {
            activity.apply {
                startActivity(Intent(activity, ServicePrivacyActivity::class.java).apply {
                    putExtra(KEY_ACCOUNT_ID, accountId)
                    putExtra(KEY_ACCESS_TOKEN, accessToken)
                    putExtra(KEY_EXPIRED_TIME, expiredTime)
                })
            }
        }
    }
}
