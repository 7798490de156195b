/*
 * Builds the password change screen, whose submit action is the toolbar's right button. The button
 * starts disabled and is then driven by combineLatest over the three fields through
 * PasswordValidator. Pressing it reads the fields and calls updateUserPassword. The result
 * disables the button while loading, and on success shows a toast and closes the screen.
 */
package com.kk.trackerkt.ui.mine.accountsecurity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import kotlinx.android.synthetic.main.ac_change_password.*
import app.rx.disposable.ProxyDisposableObserver
import app.device.probe.KeyboardUtils

/**
 * 修改登录密码的界面
 */
class ChangePasswordActivity : BaseToolbarActivity() {

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePasswordActivity::class.java))
        }
    }

    private val userProfileViewModel by lazy {
        getViewModel(this, UserProfileViewModel::class.java)
    }

    /**
     * Must run after setContentView, because it reaches the synthetic views of ac_change_password.
     */
    private fun bindSubmit() {
        toolbarView.setOnRightButtonClickListener {
            KeyboardUtils.hideKeyboard(this)
            // The values are passed as typed, with no trimming. This screen does not compare the
            // two new entries; all three go to the view model.
            val oldPassword = old_password_et.text.toString()
            val newFirstPassword = new_password_first_et.text.toString()
            val newSecondPassword = new_password_second_et.text.toString()
            submitPasswordChange(oldPassword, newFirstPassword, newSecondPassword)
        }
        // textChanges emits each field's current text on subscribe, so combineLatest produces a
        // value right away. The button then follows PasswordValidator on every later keystroke.
        Observable.combineLatest(
            old_password_et.textChanges(), new_password_first_et.textChanges(),
            new_password_second_et.textChanges(), PasswordValidator
        )
            .subscribe(object : ProxyDisposableObserver<Boolean>() {

                override fun onNext(t: Boolean) {
                    toolbarView.setRightButtonEnabled(t)
                }
            })
    }


    private fun submitPasswordChange(
        oldPassword: String,
        newFirstPassword: String,
        newSecondPassword: String
    ) {
        userProfileViewModel.updateUserPassword(
            oldPassword,
            newFirstPassword,
            newSecondPassword
        ).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            // Loading disables submit, and any other state re-enables it. This overrides the
            // validator's value until it emits again.
            if (it.isLoading()) {
                toolbarView.setRightButtonEnabled(false)
            } else {
                toolbarView.setRightButtonEnabled(true)
            }
            // After a success the screen closes, which returns to the activity that started it.
            if (it.isSuccess()) {
                ToastHelper.showToastResource(R.string.user_pwd_modify_success)
                finish()
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_change_password)
        // Submit stays disabled until the validator first reports true.
        toolbarView.setRightButtonText(R.string.commit)
        toolbarView.setRightButtonEnabled(false)
        bindSubmit()
    }
}
