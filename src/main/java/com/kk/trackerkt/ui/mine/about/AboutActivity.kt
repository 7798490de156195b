/*
 * Shows the about screen, which has the app version, a line with tappable service-agreement and
 * privacy-policy links, a developer-site link and an upgrade-check row. onCreate sets the layout
 * and background first, then fills the text views and wires the upgrade row, because both steps
 * look up views by id in that layout. A tap on either agreement span opens
 * ServiceAgreementActivity or PrivacyPolicyActivity through its start helper, and a tap on the
 * upgrade row goes to UpgradeManager.
 */
package com.kk.trackerkt.ui.mine.about

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.device.probe.SpanBuilder
import app.device.probe.getVersionName
import app.view.setDebounceClickListener

import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.upgrade.UpgradeManager

/** 关于 */
class AboutActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupAboutContent and setupNavigation, since both call
        // findViewById on it and would fail if the views were not there yet.
        super.setContentView(R.layout.activity_about)
        setContentBackground(getColor(R.color.c_best_c_1))
        setupAboutContent()
        setupNavigation()
    }

    /** 设置检测更新入口 */
    private fun setupNavigation() {
        val container = findViewById<ConstraintLayout>(R.id.upgrade_container)
        // Each click that gets through the listener asks UpgradeManager to check for an upgrade,
        // with this activity as context.
        container.setDebounceClickListener {
            // 检测更新
            UpgradeManager.checkUpgrade(this, true)
        }
    }

    /** 设置关于内容 */
    private fun setupAboutContent() {
        // 版本号
        val versionTv = findViewById<AppCompatTextView>(R.id.version_name_tv)
        val versionName = getVersionName(this)
        // The version name fills a pattern from string resources, so only the name changes and the
        // wording around it comes from resources.
        val versionDesc = getString(R.string.cm_current_version_code_pattern, versionName)
        versionTv.text = versionDesc

        // 软件协议
        val agreement = getString(R.string.mine_about_service_agreement)
        val and = getString(R.string.mine_about_and)
        val privacyPolicy = getString(R.string.mine_about_privacy_policy)
        // Builds one spanned string from the agreement text, the joining word and the privacy
        // text, with a clickable span for each of the two documents; setDefaultLinkStyle(false) is
        // called before each span is attached.
        val agreementWord = SpanBuilder()
            .appendLine(agreement)
            .setDefaultLinkStyle(false)
            .setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 软件协议
                    launchServiceAgreement()
                }
            })
            .appendLine(and)
            .setText(privacyPolicy)
            .setDefaultLinkStyle(false)
            .setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 隐私政策
                    launchPrivacyPolicy()
                }
            })
            .build()
        val agreementTv = findViewById<AppCompatTextView>(R.id.agreement_tv)
        agreementTv.text = agreementWord
        // A transparent highlight hides the colored background that a TextView paints over a
        // tapped span.
        findViewById<AppCompatTextView>(R.id.agreement_tv).highlightColor = Color.TRANSPARENT
        // Without LinkMovementMethod the TextView does not pass taps to its ClickableSpans, so
        // neither document page would open.
        findViewById<AppCompatTextView>(R.id.agreement_tv).movementMethod = LinkMovementMethod.getInstance()

        // 开发者网站
        val officialSite = getString(R.string.mine_about_developer_site)
        // The same site string serves as both the shown text and the link target, so the resource
        // has to hold an openable URL.
        val siteWord = SpanBuilder()
            .setText(officialSite)
            .setUrl(officialSite)
            .setDefaultLinkStyle(false)
            .build()
        findViewById<AppCompatTextView>(R.id.site_tv).text = siteWord
        findViewById<AppCompatTextView>(R.id.site_tv).highlightColor = Color.TRANSPARENT
        // As on the agreement line, the movement method lets the URL span receive taps.
        findViewById<AppCompatTextView>(R.id.site_tv).movementMethod = LinkMovementMethod.getInstance()
    }

    /** 启动隐私政策页面 */
    private fun launchPrivacyPolicy() {
        PrivacyPolicyActivity.start(this)
    }

    /** 启动应用协议页面 */
    private fun launchServiceAgreement() {
        ServiceAgreementActivity.start(this)
    }

    companion object {
        /**
         * Opens the about screen with a plain intent that carries no extras.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AboutActivity::class.java))
        }
    }
}
