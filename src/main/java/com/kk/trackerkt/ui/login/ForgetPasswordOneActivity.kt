/*
 * First step of password recovery: the user enters an account, requests a code, then types the
 * code and moves on. The request button first calls queryAccountStatus and asks VerifyCodeHelper
 * for a code only if that succeeds. The next button sends account and code to checkVerifyCode and,
 * on success, opens ForgetPasswordTwoActivity with both. RxBinding text streams drive which
 * buttons are enabled, and the value 2 is passed the same way to bind, requestCode and
 * checkVerifyCode.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.rx.disposable.ProxyDisposableObserver
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.VerifyCodeHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_forget_pwd_one.*

/**
 * 忘记密码，第一步
 */
class ForgetPasswordOneActivity : BaseToolbarActivity() {
    companion object {
        /**
         * account may be null; fillAccountFromIntent treats null and empty the same way.
         */
        fun start(activity: Activity, account: String?) {
            activity.startActivity(Intent(activity, ForgetPasswordOneActivity::class.java).putExtra("KEY_ACCOUNT", account))
        }
    }

    /*验证码管理*/
    private lateinit var verifyCodeHelper: VerifyCodeHelper
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserManagerViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_pwd_one)
        setContentBackground(getColor(R.color.tc_login))
        // Must run before setupNavigation, because textChanges emits the current text on subscribe
        // and that first emission reads the lateinit verifyCodeHelper.
        initVerifyCodeHelper()
        setupNavigation()
        // Runs after the text observers exist, so filling in the account here also updates both
        // button states.
        fillAccountFromIntent()
    }

    /**
     * 初始化页面导航逻辑
     *
     */
    private fun setupNavigation() {
        next_step_btn.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)
            val account = account_et.text.toString().trim()
            val verifyCode = verify_code_et.text.toString().trim()
            verifyAccount(account, verifyCode)
        }

        account_et.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {
            override fun onNext(account: CharSequence) {
                // While a countdown runs, typing leaves request_code_btn as it is instead of
                // re-enabling it.
                if (!verifyCodeHelper.isCountingDown()) {

                    request_code_btn.isEnabled = account.isNotEmpty()
                }
            }
        })
        // combineLatest emits once both fields have emitted, and each emits at subscribe, so the
        // button starts disabled for empty fields and then follows every edit.
        Observable.combineLatest(account_et.textChanges(), verify_code_et.textChanges(), AccountFormValidator)
                .subscribe(object : ProxyDisposableObserver<Boolean>() {
                    override fun onNext(isValid: Boolean) {
                        next_step_btn.isEnabled = isValid
                    }
                })
    }


    /**
     * 向服务器校验账号信息
     *
     * @param account 用户输入的帐号
     */
    private fun requestVerifyCode(account: String) {
        viewModel.queryAccountStatus(account).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                // A code is requested only after the account check succeeds; every result, success
                // or failure, is first shown through ResultFeedback.
                verifyCodeHelper.requestCode(true, 2)
            }
        })
    }

    /**
     * 校验验证码的有效性
     *
     * @param account     用户名
     * @param verifyCode  验证码
     */
    private fun verifyAccount(account: String, verifyCode: String) {
        viewModel.checkVerifyCode(account, verifyCode, 2).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                // The trimmed account and code are carried forward so step two can submit them
                // with the new password.
                ForgetPasswordTwoActivity.start(this, account, verifyCode)
            }
        })
    }

    /**
     * 将上一个界面填写的帐号填写到这里
     *
     */
    private fun fillAccountFromIntent() {
        val fillAccount = intent?.getStringExtra("KEY_ACCOUNT")
        if (fillAccount.isNullOrEmpty().not()) {
            account_et.setText(fillAccount)
            verify_code_et.requestFocus()
        } else {
            account_et.requestFocus()
        }
    }

    /**
     * 初始化获取验证码
     *
     */
    private fun initVerifyCodeHelper() {
        verifyCodeHelper = VerifyCodeHelper(this, supportFragmentManager, viewModel)
        verifyCodeHelper.bind(contentContainer, account_et, request_code_btn, 2)
        request_code_btn.setDebounceClickListener {
            //验证帐号是否合法，是否注册
            KeyboardUtils.hideKeyboard(this)
            val account = account_et.text.toString().trim()
            requestVerifyCode(account)
        }
    }

    /**
     * 账户输入校验器
     *
     */
    private object AccountFormValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(account: CharSequence, verifyCode: CharSequence): Boolean {
            return account.isNotEmpty() && verifyCode.isNotEmpty()
        }

    }
}
