/*
 * Runs the last registration step: it collects a name, an email, an optional birthday, sex and
 * avatar, submits them, and then sends the user on to the next screen. The page works in one of
 * two modes, read from the launching Intent. Basic mode fills the name from a server-suggested
 * username and calls register. Any other mode fills the name and icon from the WeChat entity and
 * calls improveAccountProfile with its unionId and icon URL. Both submissions pass the returned
 * LoginEntity to handleLoginEntity, which may upload the chosen avatar before goNext opens either
 * the privacy-agreement screen or the tracker screen.
 */
package com.kk.trackerkt.ui.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.kk.android.tracker.jllt.R
import app.log.warn
import com.kk.framework.core.ui.view.RoundedTextView
import app.device.probe.DateUtils2 as DateUtils
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import app.rx.disposable.ProxyDisposableObserver
import com.kk.trackerkt.data.model.LoginEntity
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.common.view.ProfileImageView
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.extensions.applyUserNameFilter
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.functions.BiFunction

class RegisterThreeActivity : BaseToolbarActivity() {
    /**
     * Starts at 0, meaning neither option is chosen. onSexClicked keeps it at 0, 1 or 2, and both
     * submit paths send it unchanged.
     */
    private var sex = 0 // 1-male 2-female

    private val userManagerViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserManagerViewModel::class.java) }

    private val userProfileViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserProfileViewModel::class.java) }

    /**
     * Stays Long.MIN_VALUE if the date picker is never used, and is passed to the view model as
     * is.
     */
    private var birthdayMillis: Long = Long.MIN_VALUE

    /**
     * This and the next two extras are read lazily. A missing extra becomes an empty string, so
     * the view model never receives null for them.
     */
    private val account by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra(KEY_ACCOUNT) ?: ""
    }
    private val verifyCode by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra(KEY_VERIFY_CODE) ?: ""
    }
    private val password by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra(KEY_PASSWORD) ?: ""
    }

    /**
     * A missing extra falls back to basic mode. Any value other than PAGE_TYPE_BASE is handled as
     * the WeChat flow by onCreate and by the confirm button.
     */
    private val pageType by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getIntExtra(KEY_PAGE_TYPE, PAGE_TYPE_BASE) ?: PAGE_TYPE_BASE
    }

    /**
     * Always null in basic mode, because startBasic passes null.
     */
    private val wxLoginEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<WXLoginEntity>(KEY_WX_LOGIN_ENTITY)
    }

    /**
     * Set only by the profile icon's selection listener. In WeChat mode it decides whether the
     * avatar is uploaded, and whether fillUserProfile may overwrite the icon.
     */
    private var imageSelected = false

    /**
     * The name is sent untrimmed while the email is trimmed. Without a WeChat entity, unionId and
     * the icon URL are sent as empty strings.
     */
    private fun submitFullRegister() {
        val userName = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
        val email = findViewById<AppCompatEditText>(R.id.email_et).text.toString().trim()
        val latestWxLoginEntity = wxLoginEntity
        val unionId: String = latestWxLoginEntity?.unionId ?: ""
        val userIconUrl: String = latestWxLoginEntity?.userIcon ?: ""
        val result = userManagerViewModel.improveAccountProfile(
                verifyCode, userName, password, account, email, birthdayMillis, sex, unionId, userIconUrl
        )
        // Every emitted state is shown through ResultFeedback, but only a success moves on to
        // avatar handling and navigation.
        result.observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                handleLoginEntity(it.data)
            }
        })
    }

    private fun bindAccountName() {
        // The suggested name is applied only when the field is still empty, so text the user
        // already typed is kept. Focus then moves to email if a name was filled in, and stays on
        // the name otherwise.
        userManagerViewModel.queryDefaultUsername().observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                val dataStr = it.data
                val nameEt = findViewById<AppCompatEditText>(R.id.name_et)
                val edittextStr = nameEt.text.toString()
                if (edittextStr.isEmpty()) {
                    nameEt.setText(dataStr)
                    // Focus on name input or email input
                    if (dataStr.isEmpty()) {
                        findViewById<AppCompatEditText>(R.id.name_et).requestFocus()
                    } else {
                        findViewById<AppCompatEditText>(R.id.email_et).requestFocus()
                    }
                }
            }
        })
    }

    /**
     * Same inputs as submitFullRegister, without unionId or icon URL.
     */
    private fun submitBasicRegister() {
        val userName = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
        val email = findViewById<AppCompatEditText>(R.id.email_et).text.toString().trim()
        val result = userManagerViewModel.register(verifyCode, userName, password, account, email, birthdayMillis, sex)
        result.observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                handleLoginEntity(it.data)
            }
        })
    }

    private fun handleLoginEntity(loginEntity: LoginEntity?) {
        // In WeChat mode with no picked image, the upload is skipped, because the WeChat icon URL
        // was already sent with the profile. In basic mode the upload is attempted whether or not
        // an image was picked, using whatever selectedImagePath holds.
        if (pageType == PAGE_TYPE_WECHAT && !imageSelected) {
            goNext(loginEntity)
            return
        }

        // Should not be empty
        if (loginEntity == null) {
            // Without an entity there is no accountId or token for the upload, so it goes straight
            // to goNext, which opens the tracker screen.
            warn("loginEntity is null, must be something wrong")
            goNext(loginEntity)
            return
        }

        // Update user icon.
        val iconPath = findViewById<ProfileImageView>(R.id.profile_icon_iv).selectedImagePath
        // The upload is authorised with the accountId and accessToken of the account that was just
        // created.
        userProfileViewModel.updateUserAvatar(loginEntity.accountId, loginEntity.accessToken, iconPath).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            // Navigation proceeds once the upload has finished, whether it succeeded or failed.
            if (it.isSuccess || it.isFailure) {
                goNext(loginEntity)
            }
        })
    }

    private fun initViews() {
        val profileIcon = findViewById<ProfileImageView>(R.id.profile_icon_iv)
        // Gives the image view this activity and the fragment manager so it can open its chooser;
        // results come back through onActivityResult.
        profileIcon.init(this, supportFragmentManager)
        findViewById<ProfileImageView>(R.id.profile_icon_iv).setChooseUserOnly(true)
        findViewById<ProfileImageView>(R.id.profile_icon_iv).setImageResource(R.mipmap.default_avatar_register)

        // Apply user name filter
        val nameEt = findViewById<AppCompatEditText>(R.id.name_et)
        nameEt.applyUserNameFilter()
    }

    /**
     * Keeps at most one option highlighted. For example, with sex = 1, tapping male sets 0 and
     * clears male; tapping female sets 2, highlights female and restyles male as unselected. A
     * second tap on the chosen option deselects it.
     */
    private fun onSexClicked(view: View) {
        if (view.id == R.id.sex_male_tv) {
            // Toggle male selection
            val maleView = findViewById<RoundedTextView>(R.id.sex_male_tv)
            if (sex == 1) {
                sex = 0
                setSexStyle(maleView, false)
            } else {
                sex = 1
                setSexStyle(maleView, true)
            }
            // Set female unselected
            val femaleView = findViewById<RoundedTextView>(R.id.sex_female_tv)
            setSexStyle(femaleView, false)
        } else if (view.id == R.id.sex_female_tv) {
            // Toggle female selection
            val femaleView = findViewById<RoundedTextView>(R.id.sex_female_tv)
            if (sex == 2) {
                sex = 0
                setSexStyle(femaleView, false)
            } else {
                sex = 2
                setSexStyle(femaleView, true)
            }
            // Set male unselected
            val maleView = findViewById<RoundedTextView>(R.id.sex_male_tv)
            setSexStyle(maleView, false)
        }
    }

    /**
     * The activity is not finished here, so it stays on the back stack below the next screen.
     */
    private fun goNext(loginEntity: LoginEntity?) {
        if (loginEntity == null) {
            // This should not happen, just warn and go on.
            warn("loginEntity is null, must be something wrong")
            TrackerActivity.start(this)
            return
        }

        if (!loginEntity.isAgreeAgreement) {
            // Accounts that have not accepted the agreement go to the privacy screen first, with
            // the token and its expiry.
            ServicePrivacyActivity.start(this, loginEntity.accountId, loginEntity.accessToken, loginEntity.expiredTime)
        } else {
            TrackerActivity.start(this)
        }
    }

    /**
     * Only changes appearance; the selected value lives in sex.
     */
    private fun setSexStyle(view: RoundedTextView, selected: Boolean) {
        if (selected) {
            view.setBackgroundColor(getColor(R.color.green_97ce68))
            view.setStrokeColor(getColor(R.color.green_98CF69))
            view.setTextColor(Color.WHITE)
        } else {
            view.setBackgroundColor(getColor(R.color.white_F2F8F1))
            view.setStrokeColor(getColor(R.color.green_C8E6C9))
            view.setTextColor(getColor(R.color.green_388E3C))
        }
    }

    private fun showBirthdayPicker() {
        // Stores the picked date as epoch milliseconds for submission, and shows it in the field
        // as yyyy-MM-dd.
        PickerDialogHelper.showDatePicker(this) {
            birthdayMillis = it.time
            val birthday = findViewById<AppCompatEditText>(R.id.birthday_et)
            birthday.setText(DateUtils.format(it, "yyyy-MM-dd"))
        }
    }

    /**
     * Checks only that each field is non-empty, not the email format. A whitespace-only email
     * passes here, but the submit methods trim it to an empty string.
     */
    private object InputValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(name: CharSequence, email: CharSequence): Boolean {
            return name.isNotEmpty() && email.isNotEmpty()
        }
    }

    /**
     * Does nothing without a WeChat entity. The icon is taken from the WeChat URL unless the user
     * already picked an image.
     */
    private fun fillUserProfile() {
        val latestWxLoginEntity = wxLoginEntity
        if (latestWxLoginEntity == null) {
            return
        }

        if (!imageSelected) {
            findViewById<ProfileImageView>(R.id.profile_icon_iv).setUrl(latestWxLoginEntity.userIcon)
        }

        val nickName = latestWxLoginEntity.nickName
        val nameEt = findViewById<AppCompatEditText>(R.id.name_et)
        val edittextStr = nameEt.text.toString()
        // The nickname fills only an empty name field; focus moves to email when a nickname was
        // applied.
        if (edittextStr.isEmpty()) {
            nameEt.setText(nickName)
            // Focus on name input or email input
            if (nickName.isNullOrEmpty()) {
                findViewById<AppCompatEditText>(R.id.name_et).requestFocus()
            } else {
                findViewById<AppCompatEditText>(R.id.email_et).requestFocus()
            }
        }
    }

    private fun setupNavigation() {
        // Marks that the user chose their own avatar, which changes both icon prefill and upload
        // handling.
        findViewById<ProfileImageView>(R.id.profile_icon_iv).onImageSelectedListener = {
            imageSelected = true
        }

        findViewById<RoundedTextView>(R.id.sex_male_tv).setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            onSexClicked(it)
        }

        findViewById<RoundedTextView>(R.id.sex_female_tv).setOnClickListener {
            KeyboardUtils.hideKeyboard(this)
            onSexClicked(it)
        }

        val birthday = findViewById<AppCompatEditText>(R.id.birthday_et)
        birthday.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)
            showBirthdayPicker()
        }

        val confirmBtn = findViewById<AppCompatButton>(R.id.confirm_btn)
        confirmBtn.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this)
            // Unknown page types fall through to the full-profile submission, matching the else
            // branch in onCreate.
            when (pageType) {
                PAGE_TYPE_BASE -> {
                    submitBasicRegister()
                }
                PAGE_TYPE_WECHAT -> {
                    submitFullRegister()
                }
                else -> {
                    submitFullRegister()
                }
            }
        }

        val nameObservable = findViewById<AppCompatEditText>(R.id.name_et).textChanges()

        val emailObservable = findViewById<AppCompatEditText>(R.id.email_et).textChanges()

        // Confirm button is enabled only when both name and email are filled in
        Observable.combineLatest(nameObservable, emailObservable, InputValidator).subscribe(object : ProxyDisposableObserver<Boolean>() {


            override fun onNext(isInputValid: Boolean) {
                setConfirmEnabled(isInputValid)
            }

            private fun setConfirmEnabled(isInputValid: Boolean) {
                findViewById<AppCompatButton>(R.id.confirm_btn).isEnabled = isInputValid
            }
        })
    }

    /**
     * Only ACTION_DOWN is inspected. The event is always passed on, so touches still reach their
     * targets after the keyboard hides.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboardIfTouchedOutside(currentFocus, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Forwards results so the image view can complete the requests it started.
        findViewById<ProfileImageView>(R.id.profile_icon_iv).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_three)
        setContentBackground(getColor(R.color.white))
        // Views and listeners must be set up before the prefill below, so text it sets passes
        // through textChanges and updates the confirm button.
        initViews()
        setupNavigation()

        if (pageType == PAGE_TYPE_BASE) {
            bindAccountName()
        } else {
            fillUserProfile()
        }
    }

    /**
     * Intent extra keys and the two page-type values shared by the launchers and the lazy fields.
     */
    companion object {
        private const val KEY_ACCOUNT = "KEY_ACCOUNT"
        private const val KEY_VERIFY_CODE = "KEY_VERIFY_CODE"
        private const val KEY_PASSWORD = "KEY_PASSWORD"
        private const val KEY_PAGE_TYPE = "KEY_PAGE_TYPE"
        private const val KEY_WX_LOGIN_ENTITY = "KEY_WX_LOGIN_ENTITY"
        private const val PAGE_TYPE_BASE = 0
        private const val PAGE_TYPE_WECHAT = 1

        /**
         * Null arguments are stored as null extras. The lazy fields read the string extras back as
         * empty strings, and the WeChat entity back as null.
         */
        fun start(
                activity: Activity, account: String?, verifyCode: String?,
                password: String?, pageType: Int, wxLoginEntity: WXLoginEntity?
        ) {
            val intent = Intent(activity, RegisterThreeActivity::class.java)
            intent.putExtra(KEY_ACCOUNT, account)
            intent.putExtra(KEY_VERIFY_CODE, verifyCode)
            intent.putExtra(KEY_PASSWORD, password)
            intent.putExtra(KEY_PAGE_TYPE, pageType)
            intent.putExtra(KEY_WX_LOGIN_ENTITY, wxLoginEntity)
            activity.startActivity(intent)
        }

        /**
         * Launches the WeChat flow.
         */
        fun startForWx(activity: Activity, account: String?, verifyCode: String?,
                       password: String?, wxLoginEntity: WXLoginEntity?) {
            start(activity, account, verifyCode, password, PAGE_TYPE_WECHAT, wxLoginEntity)
        }

        /**
         * Launches basic mode with no WeChat entity.
         */
        fun startBasic(activity: Activity, account: String?, verifyCode: String?,
                       password: String?) {
            start(activity, account, verifyCode, password, PAGE_TYPE_BASE, null)
        }
    }
}
