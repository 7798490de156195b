/*
 * Second registration step: gathers nickname, email, an optional birthday, an optional sex and an
 * optional new avatar, then submits them with the password and social-login entity from
 * ImproveOneActivity. Form choices are kept in avatarChanged, birthdayMillis and sexType, and
 * register reads them when confirm is tapped. The profile update reports back through LiveData. On
 * success, handleRegisterResult may upload the chosen avatar, and then navigateNext routes either
 * to the agreement screen or to the tracker screen. Confirm is enabled only while both name and
 * email are non-empty.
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
import app.log.warn
import app.device.probe.DateUtils2 as DateUtils
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import app.rx.disposable.ProxyDisposableObserver
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.RoundedTextView
import com.kk.trackerkt.data.model.LoginEntity
import com.kk.trackerkt.data.model.WXLoginEntity
import com.kk.trackerkt.data.result.CResult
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

class ImproveTwoActivity : BaseToolbarActivity() {

    /**
     * Set by the image view's selection callback. handleRegisterResult checks it to decide whether
     * to upload an avatar before navigating.
     */
    private var avatarChanged: Boolean = false
    /**
     * Long.MIN_VALUE marks "no date picked". If the picker is never used, register sends this
     * value unchanged.
     */
    private var birthdayMillis = java.lang.Long.MIN_VALUE

    // 0: not set, 1: male, 2: female
    private var sexType = 0

    private val userManagerViewModel: UserManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this@ImproveTwoActivity, UserManagerViewModel::class.java)
    }

    private val userProfileViewModel: UserProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this@ImproveTwoActivity, UserProfileViewModel::class.java)
    }

    private val loginEntity: WXLoginEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<WXLoginEntity>("KEY_WX_LOGIN_ENTITY") as WXLoginEntity
    }

    /**
     * Falls back to an empty string when the extra is absent, unlike loginEntity, whose cast
     * throws.
     */
    private val password: String by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra("KEY_PASSWORD") ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_improve_two)
        setContentBackground(getColor(R.color.page_bg_white))

        // Runs before fillUserInfo, so the default avatar resource is set before setUrl gets the
        // entity's icon. The name filter is also in place before the nickname text is written.
        initProfileViews()

        setupNavigation()

        fillUserInfo()
    }

    private fun initProfileViews() {
        val profileIconView = findViewById<ProfileImageView>(R.id.profile_icon_iv)
        profileIconView.init(this@ImproveTwoActivity, supportFragmentManager)

        profileIconView.setChooseUserOnly(true)
        profileIconView.setImageResource(R.mipmap.default_avatar_register)

        val userNameEditText = findViewById<AppCompatEditText>(R.id.name_et)
        userNameEditText.applyUserNameFilter()
    }

    /**
     * Works as a three-state toggle. Tapping the selected option resets sexType to 0, and tapping
     * the other option selects it. The opposite view is always restyled as unselected. Example:
     * sexType 1 and a tap on female gives sexType 2, with female selected and male unselected.
     * Male tapped again from 1 gives 0, with both unselected.
     */
    private fun onSexClicked(view: View) {
        if (view.getId() == R.id.sex_male_tv) {
            if (sexType == 1) {
                sexType = 0
                setSexStyle(findViewById(R.id.sex_male_tv), false)
            } else {
                sexType = 1
                setSexStyle(findViewById(R.id.sex_male_tv), true)
            }
            setSexStyle(findViewById(R.id.sex_female_tv), false)
        } else if (view.getId() == R.id.sex_female_tv) {
            if (sexType == 2) {
                sexType = 0
                setSexStyle(findViewById(R.id.sex_female_tv), false)
            } else {
                sexType = 2
                setSexStyle(findViewById(R.id.sex_female_tv), true)
            }
            setSexStyle(findViewById(R.id.sex_male_tv), false)
        }
    }

    /**
     * A null entity skips the agreement check and goes straight to the tracker screen. If
     * isAgreeAgreement is false, the account id, token and expiry are passed to
     * ServicePrivacyActivity.
     */
    private fun navigateNext(loginEntity: LoginEntity?) {
        if (loginEntity == null) {
            warn("loginEntity is null, must be something wrong")
            TrackerActivity.start(this)
            return
        }
        if (!loginEntity.isAgreeAgreement) {
            ServicePrivacyActivity.start(this, loginEntity.accountId, loginEntity.accessToken, loginEntity.expiredTime)
        } else {
            TrackerActivity.start(this)
        }
    }

    /**
     * onSexClicked is the only caller. The two states differ in background, stroke and text color.
     */
    private fun setSexStyle(textView: RoundedTextView, selected: Boolean) {
        if (selected) {
            textView.setBackgroundColor(getColor(R.color.green_97ce68))
            textView.setStrokeColor(getColor(R.color.green_98CF69))
            textView.setTextColor(Color.WHITE)
        } else {
            textView.setBackgroundColor(getColor(R.color.white_F2F8F1))
            textView.setStrokeColor(getColor(R.color.green_C8E6C9))
            textView.setTextColor(getColor(R.color.green_388E3C))
        }
    }

    /**
     * The picked date's epoch milliseconds are kept for register, while the field shows only the
     * yyyy-MM-dd text.
     */
    private fun showDatePicker() {
        PickerDialogHelper.showDatePicker(this@ImproveTwoActivity) { date ->
            birthdayMillis = date.time
            val textView = findViewById<AppCompatEditText>(R.id.birthday_et)
            textView.setText(DateUtils.format(date, "yyyy-MM-dd"))
        }
    }

    private fun fillUserInfo() {
        val profileIconView = findViewById<ProfileImageView>(R.id.profile_icon_iv)

        profileIconView.setUrl(loginEntity.userIcon)

        // An empty nickname sends focus to the name field. Otherwise the name is prefilled and
        // focus moves to email, the next field still to fill.
        if (loginEntity.nickName.isEmpty()) {
            val userNameEditText = findViewById<AppCompatEditText>(R.id.name_et)
            userNameEditText.requestFocus()
        } else {
            val userNameEditText = findViewById<AppCompatEditText>(R.id.name_et)
            userNameEditText.setText(loginEntity.nickName)

            val emailEditText = findViewById<AppCompatEditText>(R.id.email_et)
            emailEditText.requestFocus()
        }
    }

    private fun setupNavigation() {
        val profileIconView = findViewById<ProfileImageView>(R.id.profile_icon_iv)
        // Any image selection sets the flag. It is never cleared, so a later selection still
        // counts.
        profileIconView.onImageSelectedListener = { avatarChanged = true }

        val sexMaleTextView = findViewById<RoundedTextView>(R.id.sex_male_tv)
        sexMaleTextView.setOnClickListener { v ->
            KeyboardUtils.hideKeyboard(this@ImproveTwoActivity)
            onSexClicked(v)
        }

        val sexFemaleTextView = findViewById<RoundedTextView>(R.id.sex_female_tv)
        sexFemaleTextView.setOnClickListener { v ->
            KeyboardUtils.hideKeyboard(this@ImproveTwoActivity)
            onSexClicked(v)
        }

        val birthdayEditText = findViewById<AppCompatEditText>(R.id.birthday_et)
        birthdayEditText.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this@ImproveTwoActivity)
            showDatePicker()
        }

        val confirmButton = findViewById<AppCompatButton>(R.id.confirm_btn)
        confirmButton.setDebounceClickListener {
            KeyboardUtils.hideKeyboard(this@ImproveTwoActivity)
            register()
        }

        val userNameEditText = findViewById<AppCompatEditText>(R.id.name_et)
        val emailEditText = findViewById<AppCompatEditText>(R.id.email_et)
        // Confirm is only enabled while both name and email are entered
        Observable.combineLatest(userNameEditText.textChanges(), emailEditText.textChanges(), NameEmailValidator)
            .subscribe(object : ProxyDisposableObserver<Boolean>() {
                // Called with NameEmailValidator's result whenever either field changes.
                // combineLatest emits only after both text streams have emitted, and textChanges
                // emits the current text on subscribe, so the initial state applies at once.
                override fun onNext(result: Boolean) {
                    updateConfirmButton(result)
                }

                fun updateConfirmButton(result: Boolean) {
                    val confirmButton = findViewById<AppCompatButton>(R.id.confirm_btn)
                    confirmButton.isEnabled = result
                }
            })
    }

    private fun register() {
        val accountId = loginEntity.accountId
        val accessToken = loginEntity.accessToken
        val nickName = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
        // A null phone number is sent as an empty string.
        val phoneNumber = loginEntity.phoneNumber ?: ""
        val email = findViewById<AppCompatEditText>(R.id.email_et).text.toString()
        val birthday = birthdayMillis
        val sex = sexType
        val unionId = loginEntity.unionId
        val userIcon = loginEntity.userIcon
        // The LiveData is observed with this activity as owner, so updates stop when it is
        // destroyed. Every emission is shown through ResultFeedback, but only a success continues
        // to handleRegisterResult. Each confirm tap calls improveUserProfile again and adds
        // another observer.
        userManagerViewModel.improveUserProfile(accountId, accessToken, nickName, password, phoneNumber, email, birthday, sex, unionId, userIcon).observe(this@ImproveTwoActivity, Observer<CResult<LoginEntity>> { loginEntityResult ->
            ResultFeedback.showResultStatus(loginEntityResult, contentContainer)
            if (loginEntityResult.isSuccess) {
                handleRegisterResult(loginEntityResult.data)
            }
        })
    }

    private fun handleRegisterResult(loginEntity: LoginEntity?) {
        // The avatar upload uses the accountId and accessToken returned by registration, not those
        // of the social-login entity, so it can start only after a successful profile update.
        if (avatarChanged) {
            if (loginEntity == null) {
                warn("loginEntity is null, must be something wrong")
                navigateNext(null)
                return
            }

            val accountId = loginEntity.accountId
            val accessToken = loginEntity.accessToken
            val profileIconView = findViewById<ProfileImageView>(R.id.profile_icon_iv)
            val selectedImagePath = profileIconView.selectedImagePath
            userProfileViewModel.updateUserAvatar(accountId, accessToken, selectedImagePath)
                .observe(this@ImproveTwoActivity, Observer<CResult<Unit>> { uploadResult ->
                    ResultFeedback.showResultStatus(uploadResult, contentContainer)

                    // Navigation waits until the upload settles. A failed upload still moves on,
                    // so the avatar is simply not updated. Any state that is neither success nor
                    // error keeps the user on this screen.
                    if (uploadResult.isSuccess || uploadResult.isError) {
                        navigateNext(loginEntity)
                    }
                })
        } else {
            navigateNext(loginEntity)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only touch-down events are passed, with the focused view, to KeyboardUtils. Every event
        // is still dispatched normally afterwards.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboardIfTouchedOutside(currentFocus, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Forwards every activity result to the profile image view without filtering on requestCode,
     * so the view must pick out its own requests.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val profileIconView = findViewById<ProfileImageView>(R.id.profile_icon_iv)
        profileIconView.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Checks only that both fields are non-empty. For example, name "a" and an empty email gives
     * false and disables confirm, and email format is not checked here.
     */
    private object NameEmailValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(name: CharSequence, email: CharSequence): Boolean {

            return name.isNotEmpty() && email.isNotEmpty()
        }
    }

    companion object {

        /**
         * Both extra keys must match the ones read by the loginEntity and password delegates.
         */
        fun start(activity: Activity, loginEntity: WXLoginEntity, password: String) {
            val intent = Intent(activity, ImproveTwoActivity::class.java)
            intent.putExtra("KEY_WX_LOGIN_ENTITY", loginEntity)
            intent.putExtra("KEY_PASSWORD", password)
            activity.startActivity(intent)
        }
    }
}
