/*
 * Runs the login screen: on creation it shows a dialog if the stored connect-network flag is not
 * yet set, decides whether the WeChat login entry is shown, wires the buttons and prefills the
 * account. Account/password login and WeChat login, whose code arrives through WechatResultBus,
 * each call a UserManagerViewModel method and observe the LiveData it returns. Every successful
 * result goes through handleLoginEntity, which picks the next screen from the entity's
 * completeness and agreement flags. A retryable failure opens a dialog whose action calls
 * restoreAccount with the failed attempt's account and message. The login button is enabled only
 * while both input fields are non-empty.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import app.device.probe.KeyboardUtils
import app.log.warn
import app.rx.disposable.ProxyDisposableObserver as SimpleObserver
import app.view.setDebounceClickListener
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.framework.core.ui.view.PasswordToggleableEditText
import com.kk.trackerkt.AppConfig
import com.kk.trackerkt.R
import com.kk.trackerkt.TrackerApplication
import com.kk.trackerkt.data.model.LoginEntity
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.thirdparty.wxapi.WXApiHelper
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.common.helper.WechatResultBus
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.device.status.AppPreferences
import com.kk.trackerkt.viewmodel.LocalStorageViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 用户登录
 */
class LoginActivity : BaseToolbarActivity() {

    // NONE means no synchronization, so these lazies are read only from onCreate and UI callbacks;
    // the WeChat API object is first built in updateWeChatLoginVisibility.
    private val wxApi by lazy(LazyThreadSafetyMode.NONE) { WXAPIFactory.createWXAPI(this, AppConfig.wxAppId()) }
    private val localStorageViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, LocalStorageViewModel::class.java) }
    private val userManagerViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserManagerViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the synthetic views used below, such as account_et, are
        // accessed.
        setContentView(R.layout.activity_login)
        setContentBackground(getColor(R.color.bg_white))

        toolbarView.visibility = View.GONE

        // The dialog is not awaited, so the rest of the setup runs whether or not it is later
        // confirmed or cancelled.
        checkPermissionOrExit()

        updateWeChatLoginVisibility()

        setupNavigation()

        prefillAccount()

        // Reads the stored flag once, here in onCreate; confirming the permission dialog stores
        // the flag and initializes the SDK itself.
        if (AppPreferences.isConnectNetworkPermitted(this)) {
            TrackerApplication.initSdk()

        }
    }

    // The intent extra takes priority, and the stored value is read only when the extra is absent.
    private fun prefillAccount() {
        val intent = intent

        // 必须用?.
        var account = intent?.getStringExtra("KEY_ACCOUNT")
        if (account == null) {
            account = localStorageViewModel.getStoredValue()
        }
        // Example: no extra and a stored value of "abc" fills the field and focuses the password;
        // an extra that is present but empty skips the stored value and focuses the account field.
        if (account.isNullOrEmpty()) {
            account_et.requestFocus()
        } else {
            account_et.setText(account)
            password_et.requestFocus()
        }
    }

    private fun updateWeChatLoginVisibility() {
        if (wxApi.isWXAppInstalled) {
            auth_login_container.visibility = View.VISIBLE
        } else {
            auth_login_container.visibility = View.GONE
        }

        // This runs after the install check, so the config switch hides the entry even when WeChat
        // is installed.
        if (AppConfig.isWeChatLoginDisabled()) {
            auth_login_container.visibility = View.GONE
        }
    }

    // Incomplete info sends a WeChat user to ImproveOneActivity if a phone number is present, or
    // else to RegisterOneActivity. Complete info goes to ServicePrivacyActivity until the
    // agreement is accepted, and then to TrackerActivity. This screen is not finished in any
    // branch.
    private fun handleLoginEntity(loginEntity: LoginEntity?) {
        // 原则上不会
        if (loginEntity == null) {
            warn("loginEntity is null, must be something wrong")
            return
        }

        KeyboardUtils.hideKeyboard(this)

        if (!loginEntity.isInfoComplete) {
            if (loginEntity is WXLoginEntity) {
                if (loginEntity.hasPhoneNumber()) {
                    ImproveOneActivity.start(this, loginEntity)
                } else {
                    RegisterOneActivity.launchWithWxEntity(this, loginEntity)
                }
            } else {
                // An incomplete entity that is not a WXLoginEntity is only logged, and the user
                // stays on this screen.
                warn("loginEntity is not a instance of WXLoginEntity, something wrong???")
            }
        } else {
            if (!loginEntity.isAgreeAgreement) {
                // Hands the account id, access token and expiry from the login result to the
                // agreement screen.
                ServicePrivacyActivity.start(
                    this,
                    loginEntity.accountId,
                    loginEntity.accessToken,
                    loginEntity.expiredTime
                )
            } else {
                TrackerActivity.start(this)
            }
        }
    }

    // The dialog action does not repeat the original login. It calls retryLogin, which uses
    // restoreAccount with the failed attempt's account and message.
    private fun showLoginErrorDialog(account: String?, msg: String?) {
        DialogHelper.showAlertDialog(supportFragmentManager) {
            retryLogin(account, msg)
        }
    }

    // Cancelling finishes this screen; confirming stores the permission and initializes the SDK.
    private fun checkPermissionOrExit() {
        // The dialog appears only while the stored flag is false; once it is confirmed, later
        // launches skip it.
        if (!AppPreferences.isConnectNetworkPermitted(this)) {
            DialogHelper.showDualConfirmDialogX(
                supportFragmentManager,
                onCancel = { finish() },
                onConfirm = {
                    AppPreferences.setConnectNetworkPermitted(this, true)
                    TrackerApplication.initSdk()
                },
            )
        }
    }

    private fun setupNavigation() {

        to_register_btn.setDebounceClickListener {
            RegisterOneActivity.launchWithAccount(this)
        }

        to_forget_password_btn.setDebounceClickListener {
            // Passes the raw, untrimmed field text to the reset screen.
            val account = account_et.text.toString()
            ForgetPasswordOneActivity.start(this, account)
        }

        login_btn.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)

            // Only the account is trimmed; the password is sent exactly as typed.
            val account = account_et.text.toString().trim()
            val password = password_et.text.toString()

            loginWithAccount(account, password)
        }

        wechat_auth_iv.setDebounceClickListener {
            // Installation is checked again at click time, because the container visibility is set
            // only once in onCreate.
            if (wxApi.isWXAppInstalled) {
                WXApiHelper.sendAuthRequest(wxApi)
            } else {
                ToastHelper.showToastResource(R.string.tip_need_wx_to_auth_login)
            }
        }

        WechatResultBus.observeAuthResult(this, Observer { result ->
            ResultFeedback.showResultToast(result)
            // Only the isSuccess state starts a login; other states just show feedback.
            if (result.isSuccess) {
                // 约定data即code
                loginWithWxCode(result.data)
            }
        })

        // 控制登录按钮是否可点击
        Observable.combineLatest(account_et.textChanges(), password_et.textChanges(), CredentialsValidator)
            .subscribe(object : SimpleObserver<Boolean>() {
                // combineLatest emits only after both fields have emitted. textChanges emits the
                // current text on subscribe, so the state is set at once: an empty password gives
                // false, which disables the button.
                override fun onNext(t: Boolean) {
                    login_btn.isEnabled = t
                }
            })
    }

    /**
     * 账号+密码登录
     */
    private fun loginWithAccount(account: String, password: String) {
        // Each click calls login again and observes the LiveData it returns. Branches are checked
        // in order: success, retryable, denied, then everything else.
        userManagerViewModel.login(account, password).observe(this, Observer { result ->
            ResultFeedback.showStatusView(result, contentContainer)
            if (result.isSuccess) {
                handleLoginEntity(result.data)
            } else if (result.isRetryable) {
                showLoginErrorDialog(account, result.msg)
            } else if (result.isDenied) {
                ResultFeedback.showResultToast(result)
                // A denied login opens registration with the entered account.
                RegisterOneActivity.launchWithAccount(this, account)
            } else {
                ResultFeedback.showResultToast(result)
            }
        })
    }

    private fun retryLogin(account: String?, msg: String?) {
        // A null message becomes an empty string. A null account is passed as is, which is the
        // case after a WeChat failure.
        userManagerViewModel.restoreAccount(account, msg.orEmpty()).observe(this, Observer { result1 ->
            ResultFeedback.showResultStatus(result1, contentContainer)
            // Failures here only update the status view; no further dialog is shown.
            if (result1.isSuccess) {
                handleLoginEntity(result1.data)
            }
        })
    }

    /**
     * 微信登录
     */
    private fun loginWithWxCode(code: String) {

        // Same flow as loginWithAccount, but with no denied branch, and the retry dialog receives
        // no account.
        userManagerViewModel.loginByWechat(code).observe(this, Observer { result ->
            ResultFeedback.showStatusView(result, contentContainer)
            if (result.isSuccess) {
                handleLoginEntity(result.data)
            } else if (result.isRetryable){
                showLoginErrorDialog(null, result.msg)
            } else {
                ResultFeedback.showResultToast(result)
            }
        })
    }

    companion object Starter {
        /**
         * No account extra is set, so prefillAccount falls back to the stored value.
         */
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }

        /**
         * Clears the current task so this screen becomes its root. A null account puts a null
         * extra, which getStringExtra returns as null, so the stored value is used.
         */
        fun startWithAccount(activity: Activity, account: String? = null) {
            activity.startActivity(Intent(activity, LoginActivity::class.java).apply {
                putExtra("KEY_ACCOUNT", account)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            })
        }
    }
}
