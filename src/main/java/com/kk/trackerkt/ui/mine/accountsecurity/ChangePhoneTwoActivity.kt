/*
 * Runs the step that checks the user's current password before the phone number can be changed.
 * The toolbar's Next button starts disabled and is enabled while the password field is non-empty.
 * Pressing it hides the keyboard and sends the password to userManagerViewModel.identifyAccount.
 * On success it opens ChangePhoneThreeActivity.
 */
package com.kk.trackerkt.ui.mine.accountsecurity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import app.device.probe.KeyboardUtils
import app.rx.disposable.ProxyDisposableObserver
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.framework.core.ui.view.PasswordToggleableEditText
import com.kk.trackerkt.R
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserManagerViewModel

class ChangePhoneTwoActivity : BaseToolbarActivity() {

    private val userManagerViewModel: UserManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserManagerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_phone_two)
        setupUi()
        setupNavigation()
    }

    private fun setupUi() {
        setupToolbar()
    }

    private fun setupToolbar() {
        toolbarView.setRightButtonText(R.string.text_next)
        // Stays disabled until the password subscription reports text; textChanges emits the empty
        // initial text at once, so the button starts off.
        toolbarView.setRightButtonEnabled(false)
    }

    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            KeyboardUtils.hideKeyboard(this)
            // The password is passed untrimmed, exactly as typed.
            val password = findViewById<PasswordToggleableEditText>(R.id.password_et).text.toString()
            verifyPassword(password)
        }

        findViewById<PasswordToggleableEditText>(R.id.password_et)
                .textChanges()
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onNext(password: CharSequence) {
                        toolbarView.setRightButtonEnabled(password.isNotEmpty())
                    }
                })
    }

    /**
     * The result status is shown in contentContainer. This screen does not call finish, so it
     * stays below the next step. Each click adds another observer for a new request.
     */
    private fun verifyPassword(password: String) {
        userManagerViewModel
                .identifyAccount(password)
                .observe(this, Observer<CResult<Unit>> { result: CResult<Unit> ->
                    ResultFeedback.showResultStatus(result, contentContainer)
                    if (result.isSuccess()) {
                        ChangePhoneThreeActivity.start(this)
                    }
                })
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePhoneTwoActivity::class.java))
        }
    }
}
