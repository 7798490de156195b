/*
 * Builds the first step of changing the phone number: it shows the current number and moves on to
 * ChangePhoneTwoActivity. The profile is queried on every resume. Failures can be retried through
 * ResultFeedback, and the confirm button does not wait for the query.
 */
package com.kk.trackerkt.ui.mine.accountsecurity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import kotlinx.android.synthetic.main.ac_change_phone_one.*
import app.view.setDebounceClickListener

/**
 * 旧手机身份验证
 */
class ChangePhoneOneActivity : BaseToolbarActivity() {

    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, ChangePhoneOneActivity::class.java))
        }
    }

    private val userProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserProfileViewModel::class.java)
    }


    /**
     * Confirm only opens step two; this screen does no check of its own.
     */
    private fun bindConfirmButton() {
        val confirmButton = confirm_btn
        confirmButton.setDebounceClickListener {
            ChangePhoneTwoActivity.start(this)

        }
    }

    /**
     * The retry lambda calls this method again to repeat the query.
     */
    private fun observeUserProfile() {
        userProfileViewModel.queryUserProfile().observe(this, Observer {
            ResultFeedback.showResult(
                it,
                contentContainer
            ) { observeUserProfile() }
            if (it.isSuccess()) {
                showPhoneNumber(it.data)
            }
        })
    }

    private fun showPhoneNumber(user: UserEntity) {
        // The number is the argument to the account_security_phone_change_label format string.
        phone_tv.text = getString(R.string.account_security_phone_change_label, user.phoneNumber)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_change_phone_one)
        bindConfirmButton()
    }

    override fun onResume() {
        super.onResume()
        observeUserProfile()
    }
}
