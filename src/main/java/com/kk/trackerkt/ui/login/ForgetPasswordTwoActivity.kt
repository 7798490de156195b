/*
 * Second step of password recovery: it reads the account and code passed by
 * ForgetPasswordOneActivity, collects a new password twice and submits all four values through
 * forgetPassword. The confirm button is enabled only while both password fields are non-empty. On
 * success it opens LoginActivity through startWithAccount and shows a success toast.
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
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.activity_confirm_pwd.*

/**
 * 忘记密码，第二步，输入新密码。
 */
class ForgetPasswordTwoActivity : BaseToolbarActivity() {
    companion object {
        fun start(activity: Activity, account: String, verifyCode: String) {
            activity.startActivity(Intent(activity, ForgetPasswordTwoActivity::class.java).putExtra("KEY_ACCOUNT", account)
                    .putExtra("KEY_VERIFY_CODE", verifyCode))
        }
    }

    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserManagerViewModel::class.java) }
    /*账号*/
    private val account by lazy(LazyThreadSafetyMode.NONE) {
        // Falls back to an empty string when the extra is missing, so the request is still sent,
        // with an empty account.
        intent?.getStringExtra("KEY_ACCOUNT") ?: ""
    }
    /*验证码*/
    private val verifyCode by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra("KEY_VERIFY_CODE") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_pwd)
        setContentBackground(getColor(R.color.tc_login))
        setupNavigation()
    }

    /**
     * 初始化页面导航逻辑
     *
     */
    private fun setupNavigation() {
        confirm_btn.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)
            submitPasswordReset()
        }

        // textChanges emits the current text on subscribe, so confirm_btn is evaluated at once and
        // starts disabled for empty fields.
        Observable.combineLatest(enter_password_et.textChanges(), confirm_password_et.textChanges(),
                PasswordFormValidator)
                .subscribe(object : ProxyDisposableObserver<Boolean>() {
                    override fun onNext(isValid: Boolean) {
                        confirm_btn.isEnabled = isValid
                    }
                })
    }

    /**
     * 提交修改后的密码到服务器
     */
    private fun submitPasswordReset() {
        // Unlike the account and code in step one, the passwords are not trimmed, so surrounding
        // spaces are part of what is sent.
        val password = enter_password_et.text.toString()
        val confirmPassword = confirm_password_et.text.toString()
        // This step does not compare the two entries; both are passed to forgetPassword.
        viewModel.forgetPassword(account, password, confirmPassword, verifyCode).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                //返回重新登录
                LoginActivity.Starter.startWithAccount(this)
                ToastHelper.showToastResource(R.string.hint_modify_pwd_succeeded)
            }
        })
    }

    /**
     * 密码输入校验器
     *
     */
    private object PasswordFormValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(first: CharSequence, second: CharSequence): Boolean {
            // Checks only for emptiness, so "abc" and "abd" return true.
            return first.isNotEmpty() && second.isNotEmpty()
        }

    }

}
