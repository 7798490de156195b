/*
 * Collects a password for the social-login entity passed in through the intent, then hands both to
 * ImproveTwoActivity. showPhoneNumber reads the entity lazily and shows its phone number as label
 * text. The confirm button follows the password field's text changes. A click checks the password
 * again with InputValidator and either starts the next step or shows a length message.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import app.rx.disposable.ProxyDisposableObserver
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.EnhancedTextView
import com.kk.framework.core.ui.view.PasswordToggleableEditText
import com.jakewharton.rxbinding3.widget.textChanges
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.device.repository.InputValidator
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper

class ImproveOneActivity : BaseToolbarActivity() {

    /**
     * Read on first access, which happens in onCreate after setContentView. The non-null cast
     * throws if the extra is missing, so the activity must be opened through start.
     */
    private val loginEntity: WXLoginEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<WXLoginEntity>("KEY_WX_LOGIN_ENTITY") as WXLoginEntity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_improve_one)
        setContentBackground(getColor(R.color.page_bg_white))

        showPhoneNumber()

        setupNavigation()
    }

    private fun setupNavigation() {
        val passwordEt = findViewById<PasswordToggleableEditText>(R.id.password_et)
        // Confirm is only enabled while a password is entered
        passwordEt.textChanges().subscribe(object : ProxyDisposableObserver<CharSequence>() {

            // Any non-empty text enables confirm. Length rules are checked only on click, so an
            // enabled button can still lead to the toast.
            override fun onNext(password: CharSequence) {
                val btn = findViewById<AppCompatButton>(R.id.confirm_btn)
                btn.isEnabled = password.isNotEmpty()
            }
        })

        val confirmBtn = findViewById<AppCompatButton>(R.id.confirm_btn)
        confirmBtn.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this@ImproveOneActivity)
            val editText = findViewById<PasswordToggleableEditText>(R.id.password_et)
            val password = editText.text.toString()
            if (!InputValidator.isValidPassword(password)) {
                ToastHelper.showToastResource(R.string.msg_password_length_invalid)
            } else {
                ImproveTwoActivity.start(this@ImproveOneActivity, loginEntity, password)
            }
        }
    }

    private fun showPhoneNumber() {
        val textView = findViewById<EnhancedTextView>(R.id.phone_number_et)
        textView.setLeftText(loginEntity.phoneNumber)
    }

    companion object {

        fun start(activity: Activity, loginEntity: WXLoginEntity) {
            val intent = Intent(activity, ImproveOneActivity::class.java)
            // This key must match the one read by loginEntity here and in ImproveTwoActivity.
            intent.putExtra("KEY_WX_LOGIN_ENTITY", loginEntity)
            activity.startActivity(intent)
        }
    }
}
