/*
 * Drives the phone-number step of sign-up: plain registration when the page type is 0, or
 * attaching a phone number to a WeChat login when it is 1. The companion launchers write the
 * account, page type and WeChat entity into the intent, and lazy fields read them back. onCreate
 * must call initVerifyCodeHelper before setupNavigation, because the text observers query the
 * helper's countdown state. The request-code button checks the account's status and then asks the
 * helper for a code with a step number. The next button either binds the phone to WeChat (step 5)
 * or checks the code and opens RegisterTwoActivity.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.common.helper.VerifyCodeHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import app.view.setDebounceClickListener as setOnClickDebounceListener
import app.device.probe.KeyboardUtils
import app.rx.disposable.ProxyDisposableObserver
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.ac_login_register_one.*

class RegisterOneActivity : BaseToolbarActivity() {

    companion object {
        fun launchWithWxEntity(activity: Activity, wx: WXLoginEntity?) {
            // Type 1 selects the bind flow; no account is passed, so the account field starts
            // empty and takes focus.
            launch(activity, null, 1, wx)
        }

        fun launchWithAccount(activity: Activity, account: String? = null) {
            launch(activity, account, 0, null)
        }

        /**
         * These extra keys must match the ones read by the lazy fields and fillAccountFromIntent;
         * a null account is stored as is and read back as null.
         */
        private fun launch(activity: Activity, account: String?, type: Int, wxLoginEntity: WXLoginEntity?) {
            val intent = Intent(activity, RegisterOneActivity::class.java)
            intent.putExtra("KEY_ACCOUNT", account)
            intent.putExtra("KEY_PAGE_TYPE", type)
            intent.putExtra("KEY_WX_LOGIN_ENTITY", wxLoginEntity)
            activity.startActivity(intent)
        }
    }

    private val userManagerModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserManagerViewModel::class.java)
    }
    // Falls back to 0, the registration flow, when the extra or the intent is missing.
    private val pageType by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getIntExtra("KEY_PAGE_TYPE", 0) ?: 0
    }
    private val wxLoginEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<WXLoginEntity>("KEY_WX_LOGIN_ENTITY")
    }

    private lateinit var verifyCodeHelper: VerifyCodeHelper
    // Step number handed to requestCode; checkAccountRegistered sets it to 1 or 5, and only step 5
    // on page type 1 routes the next button to loginWithCode.
    private var registerStep = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_login_register_one)

        setContentBackground(getColor(R.color.bg_white))
        initVerifyCodeHelper()
        updateTitle()
        setupNavigation()
        fillAccountFromIntent()
    }

    private fun initVerifyCodeHelper() {
        verifyCodeHelper = VerifyCodeHelper(this, supportFragmentManager, userManagerModel)
        verifyCodeHelper.bind(contentContainer, account_et, request_code_btn, 1)
        // Runs with the account the code was sent to: it shows the success toast, then opens
        // LoginActivity with that account.
        verifyCodeHelper.setCodeListener { account ->
            ToastHelper.showToastResource(R.string.login_register_code_send_success)
            LoginActivity.startWithAccount(this, account)
        }

        // Both handlers hide the keyboard and trim the input; page 0 always requests a step-1 code
        // after the status check, while page 1 picks the step from the account's registration and
        // binding flags.
        if (pageType == 0) {
            request_code_btn.setOnClickDebounceListener {
                KeyboardUtils.hideKeyboard(this)
                checkAccountForCode(account_et.text.toString().trim())
            }
        } else {
            request_code_btn.setOnClickDebounceListener {
                KeyboardUtils.hideKeyboard(this)
                checkAccountRegistered(account_et.text.toString().trim())
            }
        }
    }

    private fun updateTitle() {
        if (pageType == 0) {
            title_tv.setText(R.string.login_register_phone_title)
        } else {
            title_tv.setText(R.string.login_bind_phone_title)
        }
    }

    private fun setupNavigation() {
        next_step_btn.setOnClickDebounceListener {
            KeyboardUtils.hideKeyboard(this)
            val account = account_et.text.toString().trim()
            val verifyCode = verify_code_et.text.toString()
            // Example: on the bind page, an account that is registered but not bound to WeChat
            // sets step 5, so it binds using the unionId, or "" when no entity was passed. An
            // unregistered account stays at step 1 and falls through to registerAccount.
            if (pageType == 1 && registerStep == 5) {
                loginWithCode(wxLoginEntity?.unionId ?: "", account, verifyCode)
            } else {
                registerAccount(account, verifyCode)
            }
        }

        account_et.textChanges()
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onNext(account: CharSequence) {
                        // While a countdown runs, typing never re-enables the button, so the
                        // helper keeps control of it until the countdown ends.
                        if (!verifyCodeHelper.isCountingDown()) {
                            request_code_btn.isEnabled = account.isNotEmpty()
                        }
                    }
                })

        // combineLatest waits until both fields have emitted; textChanges emits the current text
        // on subscribe, so the button state is set at once, e.g. account "a" with an empty code
        // gives false.
        Observable.combineLatest(
                account_et.textChanges(),
                verify_code_et.textChanges(),
                BiFunction<CharSequence, CharSequence, Boolean> { account, verifyCode ->
                    account.isNotEmpty() && verifyCode.isNotEmpty()
                })
                .subscribe(object : ProxyDisposableObserver<Boolean>() {
                    override fun onNext(enabled: Boolean) {
                        next_step_btn.isEnabled = enabled
                    }
                })
    }

    // When an account is prefilled, focus moves straight to the code field.
    private fun fillAccountFromIntent() {
        val string = intent?.getStringExtra("KEY_ACCOUNT")
        if (string.isNullOrEmpty()) {
            account_et.requestFocus()
        } else {
            account_et.setText(string)
            verify_code_et.requestFocus()
        }
    }

    private fun checkAccountRegistered(account: String) {
        userManagerModel.queryAccountStatus(account)
                .observe(this, Observer {
                    // Feedback is shown for every result, success or failure, before the branch
                    // below.
                    ResultFeedback.showResult(it, contentContainer)
                    if (it.isSuccess) {
                        val boundPhone = it.data
                        // Three outcomes: unregistered requests a step-1 code, registered but
                        // unbound requests a step-5 code, and registered and bound only shows a
                        // toast with no code requested.
                        if (!boundPhone.isRegistered) {
                            registerStep = 1
                            verifyCodeHelper.requestCode(true, registerStep)
                        } else if (!boundPhone.isBoundWechat) {
                            registerStep = 5
                            verifyCodeHelper.requestCode(true, registerStep)
                        } else if (boundPhone.isRegistered && boundPhone.isBoundWechat) {
                            ToastHelper.showToastResource(R.string.login_account_already_register)
                        }
                    }
                })
    }

    private fun loginWithCode(unionid: String, account: String, code: String) {
        userManagerModel.bindPhoneNumberWithWechat(unionid, account, code)
                .observe(this, Observer {
                    ResultFeedback.showResult(it, contentContainer)
                    if (it.isSuccess) {
                        val d = it.data
                        // Accounts that have not accepted the agreement go to
                        // ServicePrivacyActivity with their id, token and expiry instead of the
                        // main screen.
                        if (!d.isAgreeAgreement) {
                            ServicePrivacyActivity.start(this, d.accountId, d.accessToken, d.expiredTime)
                        } else {
                            TrackerActivity.start(this)
                        }
                    }
                })
    }

    private fun checkAccountForCode(account: String) {
        userManagerModel.queryAccountStatus(account)
                .observe(this, Observer {
                    ResultFeedback.showResult(it, contentContainer)
                    if (it.isSuccess) {
                        // Any successful status query leads to a step-1 code request; the returned
                        // data is not inspected.
                        verifyCodeHelper.requestCode(true, 1)
                    }
                })
    }

    private fun registerAccount(account: String, code: String) {
        // Always checks the code with step 1, whatever registerStep holds.
        userManagerModel.checkVerifyCode(account, code, 1)
                .observe(this, Observer {
                    ResultFeedback.showResult(it, contentContainer)
                    if (it.isSuccess) {
                        // Page type picks the next-screen launcher; only the bind flow forwards
                        // the WeChat entity.
                        if (pageType == 0) {

                            RegisterTwoActivity.start(this, account, code)
                        } else {
                            RegisterTwoActivity.startWithWxLogin(this, account, code, wxLoginEntity)
                        }
                    }
                })
    }
}
