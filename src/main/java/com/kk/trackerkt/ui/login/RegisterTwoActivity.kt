/*
 * Collects a password on the second registration step and passes it, with the account and verify
 * code from the launching screen, to RegisterThreeActivity. The companion puts the account, the
 * verify code, a page type and an optional WXLoginEntity into the intent, and lazy properties read
 * them back on first use. onCreate sets the title from the page type and links the password field
 * or fields to the confirm button. requireConfirmPassword chooses whether one field or two are
 * watched and checked, so setupNavigation and submitRegistration must see the same value.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import app.rx.disposable.ProxyDisposableObserver
import com.kk.framework.core.ui.view.PasswordToggleableEditText
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.device.repository.InputValidator
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable

class RegisterTwoActivity : BaseToolbarActivity() {

    /**
     * If an extra is missing, account and verify code become an empty string and the page type
     * becomes TYPE_REGISTER. LazyThreadSafetyMode.NONE skips locking; these values are only read
     * from onCreate and the click callback.
     */
    private val account by lazy(LazyThreadSafetyMode.NONE) { intent?.getStringExtra(KEY_ACCOUNT) ?: "" }
    private val verifyCode by lazy(LazyThreadSafetyMode.NONE) { intent?.getStringExtra(KEY_VERIFY_CODE) ?: "" }
    private val pageType by lazy(LazyThreadSafetyMode.NONE) { intent?.getIntExtra(KEY_PAGE_TYPE, TYPE_REGISTER) ?: TYPE_REGISTER }
    /**
     * Null when the extra is absent or is not a WXLoginEntity, which is what the plain register
     * path produces.
     */
    private val wxLoginEntity by lazy(LazyThreadSafetyMode.NONE) { intent?.getParcelableExtra<Parcelable>(KEY_WX_LOGIN_ENTITY) as? WXLoginEntity }
    private var requireConfirmPassword: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_two)
        setContentBackground(getColor(R.color.color_F8F9FB))

        updateTitle()
        setupNavigation()
    }

    private fun setupNavigation() {
        findViewById<AppCompatButton>(R.id.confirm_btn).setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)
            submitRegistration()
        }
        if (requireConfirmPassword) {
            // combineLatest emits only after both fields have emitted. textChanges emits the
            // current text on subscription, so the button state is set at once. For example, "abc"
            // and an empty field give false, and the button stays disabled until the second field
            // has text.
            Observable.combineLatest(
                findViewById<PasswordToggleableEditText>(R.id.enter_password_et).textChanges(),
                findViewById<PasswordToggleableEditText>(R.id.confirm_password_et).textChanges(),
                NonEmptyPairCombiner
            ).subscribe(object : ProxyDisposableObserver<Boolean>() {

                override fun onNext(isEnabled: Boolean) {
                    val confirmBtn = findViewById<AppCompatButton>(R.id.confirm_btn)
                    confirmBtn.isEnabled = isEnabled
                }
            })
        } else {
            // In single-field mode the button is enabled as soon as the field is non-empty; the
            // password length is checked only on submit.
            findViewById<PasswordToggleableEditText>(R.id.enter_password_et).textChanges()
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onNext(password: CharSequence) {
                        findViewById<AppCompatButton>(R.id.confirm_btn).let {
                            it.isEnabled = password.isNotEmpty()
                        }
                    }
                })
        }
    }

    private fun submitRegistration() {
        // Length is checked before equality, so two matching but invalid passwords show the length
        // message. A mismatch is reported only when both passwords pass the length check.
        if (requireConfirmPassword) {
            val password = findViewById<PasswordToggleableEditText>(R.id.enter_password_et).text.toString()
            val confirmPassword = findViewById<PasswordToggleableEditText>(R.id.confirm_password_et).text.toString()
            if (!InputValidator.isValidPassword(password) || !InputValidator.isValidPassword(confirmPassword)) {
                ToastHelper.showToastResource(R.string.msg_password_length_invalid)
            } else if (password != confirmPassword) {
                ToastHelper.showToastResource(R.string.msg_password_is_inconsistent)
            } else {
                goToNextStep(password)
            }
        } else {
            val password = findViewById<PasswordToggleableEditText>(R.id.enter_password_et).text.toString()
            if (!InputValidator.isValidPassword(password)) {
                ToastHelper.showToastResource(R.string.msg_password_length_invalid)
            } else {
                goToNextStep(password)
            }
        }
    }

    private fun updateTitle() {
        // Any page type other than TYPE_REGISTER, not only TYPE_WX_BIND, shows the bind-account
        // title.
        when (pageType) {
            TYPE_REGISTER -> findViewById<AppCompatTextView>(R.id.title_tv).setText(R.string.register)
            else -> findViewById<AppCompatTextView>(R.id.title_tv).setText(R.string.bind_account)
        }
    }

    private fun goToNextStep(password: String) {
        // Branches the same way as updateTitle. The WX path passes wxLoginEntity unchanged, so it
        // is null if the extra was missing.
        when (pageType) {
            TYPE_REGISTER -> RegisterThreeActivity.startBasic(this, account, verifyCode, password)
            else -> RegisterThreeActivity.startForWx(this, account, verifyCode, password, wxLoginEntity)

        }
    }

    companion object Navigator {

        private const val KEY_ACCOUNT = "KEY_ACCOUNT"
        private const val KEY_VERIFY_CODE = "KEY_VERIFY_CODE"
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val KEY_WX_LOGIN_ENTITY = "KEY_WX_LOGIN_ENTITY"
        private const val TYPE_REGISTER = 0
        private const val TYPE_WX_BIND = 1

        fun start(activity: Activity, account: String?, verifyCode: String?) {
            activity.putExtrasAndStart(account, verifyCode, TYPE_REGISTER, null)
        }

        fun startWithWxLogin(activity: Activity, account: String?, verifyCode: String?, wxLoginEntity: WXLoginEntity?) {
            activity.putExtrasAndStart(account, verifyCode, TYPE_WX_BIND, wxLoginEntity)
        }

        /**
         * An extension on Activity, so startActivity runs from the caller. A null account or
         * verify code is stored as null and read back as an empty string.
         */
        private fun Activity.putExtrasAndStart(account: String?, verifyCode: String?, pageType: Int, wxLoginEntity: WXLoginEntity?) {
            val intent = android.content.Intent(this, RegisterTwoActivity::class.java)
            intent.putExtra(KEY_ACCOUNT, account)
            intent.putExtra(KEY_VERIFY_CODE, verifyCode)
            intent.putExtra(KEY_PAGE_TYPE, pageType)
            intent.putExtra(KEY_WX_LOGIN_ENTITY, wxLoginEntity)
            startActivity(intent)
        }
    }
}
