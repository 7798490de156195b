/*
 * Shows the profile returned by UserProfileViewModel and lets each row be edited. onCreate sets
 * the layout, configures the avatar view, wires the click handlers, then starts the first profile
 * query. Every edit follows the same path: a dialog or picker collects a value, a view-model
 * update call receives it, and the returned result is observed only to show its status through
 * ResultFeedback. The rows themselves are redrawn only by renderProfile, after a successful
 * observeProfileResult. That query runs at startup, on retry, and whenever fetchEventE emits. The
 * email row takes two steps: identifyAccount must succeed before the second dialog opens.
 */
package com.kk.trackerkt.ui.mine.personal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.constraintlayout.widget.ConstraintLayout
import app.device.probe.DateUtils2
import app.view.setDebounceClickListener
import com.kk.android.tracker.jllt.R
import com.kk.android.tracker.jllt.R.id as ViewIds
import com.kk.framework.core.ui.view.EnhancedTextView
import com.kk.trackerkt.data.model.UserEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.common.view.ProfileImageView
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.viewmodel.EventViewModel
import com.kk.trackerkt.viewmodel.UserManagerViewModel
import com.kk.trackerkt.viewmodel.UserProfileViewModel

/**
 * 个人信息页面
 */
class PersonalActivity : BaseToolbarActivity() {
   /**
    * NONE skips lazy's locking. These properties are only read from onCreate, click handlers and
    * LiveData observers, all of which run on the main thread.
    */
   private val eventViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, EventViewModel::class.java) }
   private val userProfileViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserProfileViewModel::class.java) }
   private val userManagerViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, UserManagerViewModel::class.java) }

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      // The layout must be in place before the setup calls below, because each of them looks up
      // its views with findViewById.
      super.setContentView(R.layout.activity_personal_info)
      setupAvatar()
      setupNavigation()
      observeProfileResult()
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      // Every activity result is forwarded unfiltered, so the avatar view must check requestCode
      // itself.
      findViewById<ProfileImageView>(ViewIds.avatar_iv).onActivityResult(requestCode, resultCode, data)
   }

   private fun setupNavigation() {
      // Each emission calls observeProfileResult again. That issues a fresh queryUserProfile call
      // and adds a new observer for it, which re-renders the rows when the result succeeds.
      eventViewModel.fetchEventE().observe(this) {

         observeProfileResult()
      }
      findViewById<ConstraintLayout>(ViewIds.avatar_container).setDebounceClickListener {
         findViewById<ProfileImageView>(ViewIds.avatar_iv).showImageChooser()
      }
      // The path is read from selectedImagePath at the moment the listener fires, then passed to
      // updateUserIcon.
      findViewById<ProfileImageView>(ViewIds.avatar_iv).onImageSelectedListener = {
         observeAvatarUpdate(findViewById<ProfileImageView>(ViewIds.avatar_iv).selectedImagePath)
      }
      findViewById<EnhancedTextView>(ViewIds.username_tv).setDebounceClickListener { changeUserName() }
      findViewById<EnhancedTextView>(ViewIds.sex_tv).setDebounceClickListener { changeSex() }
      findViewById<EnhancedTextView>(ViewIds.birthday_tv).setDebounceClickListener { pickBirthday() }
      findViewById<EnhancedTextView>(ViewIds.email_tv).setDebounceClickListener { changePassword() }
   }

   private fun setupAvatar() {
      findViewById<ProfileImageView>(ViewIds.avatar_iv).apply {
         init(this@PersonalActivity, supportFragmentManager)
         setChooseUserOnly(true)
         setAllowImageChoose(false)
         setAutoShowImageAfterSelected(false)
      }
      // This default icon stays visible until renderProfile sets the user's icon URL.
      findViewById<ProfileImageView>(ViewIds.avatar_iv).setImageResource(R.drawable.ic_default_user_icon)
   }

   private fun observeProfileResult() {
      userProfileViewModel.queryUserProfile().observe(this, { result ->
         ResultFeedback.showResult(result, contentContainer) {
            // The retry action passed to ResultFeedback reruns the whole query and observation.
            observeProfileResult()
         }
         // Rendering is tied to isSuccess here, so result.data is rendered while the result is in
         // that state.
         if (result.isSuccess) {
            renderProfile(result.data)
         }
      })
   }

   private fun observeAvatarUpdate(imagePath: String) {
      userProfileViewModel.updateUserIcon(imagePath).observe(this, { result -> ResultFeedback.showResultStatus(result, contentContainer) })
   }

   /**
    * Bound to the email row. The first dialog's value goes to identifyAccount, and once that
    * result succeeds, changeEmail opens with the same value as oldPwd.
    */
   private fun changePassword() {
      DialogHelper.showTextInputDialog(this, supportFragmentManager) { value ->
         userManagerViewModel.identifyAccount(value).observe(this, { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            // The flow continues only on success. On failure, the status is shown and no second
            // dialog opens.
            if (result.isSuccess) {
               changeEmail(value)
            }
         })
      }
   }

   /**
    * oldPwd is the text entered in the first dialog of changePassword. It is sent to
    * updateUserEmail together with the value from this second dialog.
    */
   private fun changeEmail(oldPwd: String) {
      DialogHelper.showPasswordInputDialog(this, supportFragmentManager) { value ->
         userProfileViewModel.updateUserEmail(oldPwd, value).observe(this, { result -> ResultFeedback.showResultStatus(result, contentContainer) })
      }
   }

   private fun changeUserName() {
      DialogHelper.showUsernameInputDialog(this, supportFragmentManager) { value ->
         userProfileViewModel.updateUserName(value).observe(this, { result -> ResultFeedback.showResultStatus(result, contentContainer) })
      }
   }

   private fun changeSex() {
      DialogHelper.showBooleanChoiceSheet(this) { value ->
         userProfileViewModel.updateUserGender(value).observe(this, { result -> ResultFeedback.showResultStatus(result, contentContainer) })
      }
   }

   private fun pickBirthday() {
      // The picker's value.time is what goes to updateUserBirthday. renderProfile later formats
      // the stored birthday from milliseconds.
      PickerDialogHelper.showDatePicker(this) { value ->
         userProfileViewModel.updateUserBirthday(value.time).observe(this, { result -> ResultFeedback.showResultStatus(result, contentContainer) })
      }
   }

   private fun renderProfile(user: UserEntity) {
      findViewById<ProfileImageView>(ViewIds.avatar_iv).setUrl(user.userIcon)
      findViewById<EnhancedTextView>(ViewIds.username_tv).setRightText(user.userName)
      // The checks run in order: male, then female. Any other gender value falls through to
      // R.string.sex2, the same string shown for a missing birthday.
      if (user.isGenderMale) {
         findViewById<EnhancedTextView>(ViewIds.sex_tv).setRightText(R.string.male)
      } else if (user.isGenderFemale) {
         findViewById<EnhancedTextView>(ViewIds.sex_tv).setRightText(R.string.female)
      } else {
         findViewById<EnhancedTextView>(ViewIds.sex_tv).setRightText(R.string.sex2)
      }
      if (user.isBirthdayMissing) {
         findViewById<EnhancedTextView>(ViewIds.birthday_tv).setRightText(R.string.sex2)
      } else {
         // Only reached when isBirthdayMissing is false. The stored millis are formatted with the
         // pattern yyyy-MM-dd, that is a four-digit year, two-digit month and two-digit day.
         findViewById<EnhancedTextView>(ViewIds.birthday_tv).setRightText(DateUtils2.formatMillis(user.birthday, "yyyy-MM-dd"))
      }
      findViewById<EnhancedTextView>(ViewIds.email_tv).setRightText(user.email)
   }


   /**
    * Because the companion object is named, callers can write PersonalActivity.launch(activity) or
    * PersonalActivity.Launcher.launch(activity).
    */
   companion object Launcher {

      fun launch(activity: Activity) {
         // The intent carries no extras; the page loads all of its data through its view models.
         activity.startActivity(Intent(activity, PersonalActivity::class.java))
      }
   }
}
