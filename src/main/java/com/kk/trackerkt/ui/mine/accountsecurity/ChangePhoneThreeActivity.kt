/*
 * Runs the screen where the user enters a new phone number and a verification code, then submits
 * them through userProfileViewModel.updateUserPhoneNumber. Two text-change subscriptions control
 * which buttons are enabled. The first keeps the request-code button in step with the phone field
 * unless a countdown is running. The second enables the toolbar's submit button only when both
 * fields have text. On success the screen shows a toast and opens AccountSecurityActivity.
 * onCreate must create verifyCodeHelper before setupNavigation, because the phone subscription
 * reads it.
 */
package com.kk.trackerkt.ui.mine.accountsecurity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import app.device.probe.KeyboardUtils
import app.rx.disposable.ProxyDisposableObserver
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.framework.core.ui.view.RoundedTextView
import com.kk.trackerkt.R
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.common.helper.VerifyCodeHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class ChangePhoneThreeActivity : BaseToolbarActivity() {

    private val userProfileViewModel: UserProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserProfileViewModel::class.java)
    }

    private val userManagerViewModel: UserManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserManagerViewModel::class.java)
    }

    /**
     * Assigned in initVerifyCodeHelper; any read before that throws
     * UninitializedPropertyAccessException, which is why onCreate orders the calls as it does.
     */
    private lateinit var verifyCodeHelper: VerifyCodeHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone_three)
        setupUi()
        // Must run before setupNavigation: RxBinding's textChanges emits the current text as soon
        // as it is subscribed, so the phone observer calls isCountingDown immediately.
        initVerifyCodeHelper()
        setupNavigation()
    }

    // initialization
    private fun initVerifyCodeHelper() {
        verifyCodeHelper = VerifyCodeHelper(this, supportFragmentManager, userManagerViewModel).apply {
            // Hands the helper the same phone field and request button that the subscription below
            // enables, so both act on one button.
            bind(contentContainer, findViewById(R.id.phone_et), findViewById(R.id.request_code_btn), 3)
        }
    }

    private fun setupUi() {
        setupToolbar()
    }

    private fun setupToolbar() {
        toolbarView.setRightButtonText(R.string.text_submit)
        // Starts disabled; the combineLatest subscription at once emits false for two empty fields
        // and later turns the button on.
        toolbarView.setRightButtonEnabled(false)
    }

    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            KeyboardUtils.hideKeyboard(this)
            // The phone is trimmed before submitting but the verification code is sent as typed.
            val phone = findViewById<AppCompatEditText>(R.id.phone_et).text.toString().trim()
            val verifyCode = findViewById<AppCompatEditText>(R.id.verify_et).text.toString()
            observeChangePhone(phone, verifyCode)
        }

        // button request code
        findViewById<AppCompatEditText>(R.id.phone_et)
                .textChanges()
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onNext(phone: CharSequence) {
                        // During a countdown the button state is left alone. Otherwise it is
                        // enabled whenever the raw text is non-empty, so a field holding only
                        // spaces still enables it.
                        if (!verifyCodeHelper.isCountingDown()) {
                            findViewById<RoundedTextView>(R.id.request_code_btn).isEnabled = phone.isNotEmpty()
                        }
                    }
                })

        // button next
        Observable.combineLatest(
                findViewById<AppCompatEditText>(R.id.phone_et).textChanges(),
                findViewById<AppCompatEditText>(R.id.verify_et).textChanges(),
                BothNonEmptyCombiner
        ).subscribe(object : ProxyDisposableObserver<Boolean>() {
            override fun onNext(isBothNonEmpty: Boolean) {
                toolbarView.setRightButtonEnabled(isBothNonEmpty)
            }
        })
    }

    // operations
    private fun observeChangePhone(phone: String, verifyCode: String) {
        // Each submit click calls observe again on the LiveData returned for that request. The
        // result status is shown in contentContainer. A failure leaves the user on this screen to
        // retry.
        userProfileViewModel
                .updateUserPhoneNumber(phone, verifyCode)
                .observe(this, Observer<CResult<Unit>> { result: CResult<Unit> ->
                    ResultFeedback.showResultStatus(result, contentContainer)
                    if (result.isSuccess()) {
                        ToastHelper.showToastResource(R.string.prompt_operation_success)
                        AccountSecurityActivity.start(this)
                    }
                })
    }

    private object BothNonEmptyCombiner : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(
                input1: CharSequence,
                input2: CharSequence
        ): Boolean {
            // Example: phone "138" and code "" give false; once the code gets a character both are
            // non-empty and the result is true.
            return input1.isNotEmpty() && input2.isNotEmpty()
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePhoneThreeActivity::class.java))
        }
    }
}
