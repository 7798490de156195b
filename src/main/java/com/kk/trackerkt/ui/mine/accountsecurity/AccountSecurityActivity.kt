/*
 * Builds the account and security screen: it shows the user's phone number and sends taps on four
 * rows to change phone, change password, delete account or log out. The user profile is fetched
 * again on every resume, so the number shown is current after returning from another screen.
 * Account deletion runs in stages: checkDeviceBinding queries the device list,
 * confirmDeleteAccount asks the user to confirm, and only then does deleteAccount run. Both a
 * non-empty device list and a conflict result from the delete request lead to the same
 * unbind-first dialog.
 */
package com.kk.trackerkt.ui.mine.accountsecurity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.login.LoginActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import kotlinx.android.synthetic.main.ac_account_security.*

/**
 * 账号与安全界面
 */
class AccountSecurityActivity : BaseToolbarActivity() {
    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, AccountSecurityActivity::class.java))
        }
    }

    // Each view model is fetched on first use; NONE skips locking, since LiveData observers and
    // click callbacks reach it on the main thread.
    private val userProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserProfileViewModel::class.java)
    }
    private val userManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, UserManagerViewModel::class.java)
    }
    private val deviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java)
    }


    // Reached only after checkDeviceBinding found no devices, and the delete request starts only
    // when the dialog's confirm callback runs. A conflict result is treated as devices still being
    // bound. Any other non-success state, including intermediate ones, goes to showResultToast.
    private fun confirmDeleteAccount() {
        DialogHelper.showDeleteAccountDialog(supportFragmentManager) {
            userManagerViewModel.deleteAccount().observe(this, Observer {
                ResultFeedback.showStatusView(it, contentContainer)
                if (it.isSuccess()) {
                    LoginActivity.Starter.startWithAccount(this)
                } else if (it.isConflict()) {
                    showDeviceBoundNotice()
                } else {
                    ResultFeedback.showResultToast(it)
                }
            })
        }
    }

    // Shared by the device-list pre-check and the conflict branch of the delete result.
    private fun showDeviceBoundNotice() {
        DialogHelper.showUnbindDeviceFirstDialog(supportFragmentManager)
    }

    // One listener serves all four rows wired in bindClickListeners. The view id picks the action,
    // and ids not listed do nothing.
    private val clickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            when (v.id) {
                R.id.phone_tv -> ChangePhoneOneActivity.start(this@AccountSecurityActivity)
                R.id.password_tv -> ChangePasswordActivity.start(this@AccountSecurityActivity)
                // Delete does not ask for confirmation yet; it checks bound devices first.
                R.id.delete_tv -> checkDeviceBinding()
                R.id.logout_tv -> confirmLogout()
            }
        }
    }


    // Logout starts only after the dialog confirms. On failure the status shows in
    // contentContainer and the user stays on this screen.
    private fun confirmLogout() {
        DialogHelper.showLogoutDialog(supportFragmentManager) {
            userManagerViewModel.logout().observe(this, Observer {
                ResultFeedback.showResultStatus(it, contentContainer)
                if (it.isSuccess()) {
                    LoginActivity.Starter.startWithAccount(this)
                }
            })
        }
    }

    private fun showPhoneNumber(user: UserEntity) {
        phone_tv.setRightText(user.phoneNumber)
    }

    // Each id must exist in ac_account_security, because the findViewById result is used without a
    // null check.
    private fun bindClickListeners() {
        val targetViews = intArrayOf(
            R.id.phone_tv,
            R.id.password_tv,
            R.id.delete_tv,
            R.id.logout_tv
        )
        for (id in targetViews) {
            findViewById<View>(id).setOnClickListener(clickListener)
        }
    }

    // Only a success result branches. For example, a list with one device shows the unbind notice,
    // and an empty list opens the delete confirmation. Loading and error states only update the
    // status view.
    private fun checkDeviceBinding() {
        deviceManagerViewModel.queryDeviceList().observe(this, Observer {

            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess()) {
                if (it.data.isNotEmpty()) {
                    showDeviceBoundNotice()
                } else {
                    confirmDeleteAccount()
                }
            }
        })
    }

    // The retry lambda passed to showResult calls this method again, which starts a fresh query.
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_account_security)
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        observeUserProfile()
    }
}
