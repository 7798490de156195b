/*
 * Shows a device wearer's avatar, nickname and weight, and lets the user edit them when the device
 * entity grants guardianship. Start passes the device id, wearer entity and editable flag as
 * intent extras, and the lazy fields read them back. Each edit writes into the wearer entity held
 * here and sets one of three change flags. The toolbar button then either finishes or calls
 * saveProfile, which picks a view model request from those flags and finishes once the result
 * succeeds.
 */
package com.kk.trackerkt.ui.device.wearer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.data.model.DeviceWearerEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DateTimePickerHelper
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import app.view.setDebounceClickListener
import kotlinx.android.synthetic.main.activity_device_wearer.*
import java.util.Locale

/**
 * 设备用户资料界面
 */
class DeviceWearerActivity : BaseToolbarActivity() {

    /**
     * The extra keys here must match the keys the lazy fields read, so callers should open this
     * screen through start.
     */
    companion object Starter {
        fun start(activity: Activity, entity: DeviceEntity) {
            val editable = entity.isGuardianship
            val starter = Intent(activity, DeviceWearerActivity::class.java)
            starter.putExtra("KEY_DEVICE_ID", entity.deviceId)
            starter.putExtra("KEY_WEARER_ENTITY", entity.wearerEntity)
            starter.putExtra("KEY_EDITABLE", editable)
            activity.startActivity(starter)
        }
    }

    private val profileViewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceProfileViewModel::class.java) }
    /**
     * Falls back to 0 when the extra is missing or the intent is null.
     */
    private val deviceId by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L }
    /**
     * Null when no wearer was passed. Rendering then shows a blank name and 0.0kg, and saving just
     * finishes.
     */
    private val wearerEntity by lazy(LazyThreadSafetyMode.NONE) { intent?.getParcelableExtra<DeviceWearerEntity>("KEY_WEARER_ENTITY") }
    private val editable by lazy(LazyThreadSafetyMode.NONE) { intent?.getBooleanExtra("KEY_EDITABLE", false) ?: false }
    /**
     * These flags are set only by the edit listeners in setupNavigation, and together they choose
     * which request saveProfile sends.
     */
    private var imageChanged: Boolean = false
    private var nicknameChanged: Boolean = false
    private var weightChanged: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_wearer)
        super.setContentBackground(getColor(R.color.background))
        renderProfile()
        setupNavigation()
    }

    private fun saveProfile() {
        val wearerEntity = this.wearerEntity
        if (wearerEntity == null) {
            finish()
            return
        }
        var resultLive: LiveData<CResult<Unit>>? = null
        when {
            // A new image with any text change uses the combined request. Its LiveData already
            // holds CResult<Unit>, so it needs no mapping.
            imageChanged && (nicknameChanged || weightChanged) -> {
                resultLive = profileViewModel.updateDeviceWearerProfileAndIcon(deviceId,
                    wearerEntity.wearerId,
                    wearerEntity.wearerName,
                    wearerEntity.wearerWeight,
                    profile_icon_iv.selectedImagePath)
            }
            imageChanged -> {
                // The icon-only result is mapped from CResult<String> to CResult<Unit>, so every
                // branch feeds the same observer.
                resultLive = Transformations.map(profileViewModel.updateDeviceWearerIcon(deviceId,
                    wearerEntity.wearerId,
                    profile_icon_iv.selectedImagePath), ImagePathMapper)
            }
            // The name and weight are read from the entity, which the edit callbacks have already
            // updated.
            nicknameChanged || weightChanged -> {
                resultLive = Transformations.map(profileViewModel.updateDeviceWearer(deviceId,
                    wearerEntity.wearerName,
                    wearerEntity.wearerWeight), ProfileResultMapper)
            }
        }
        // No branch matches when all flags are false, so no request is sent.
        if (resultLive == null) {
            finish()
        } else {
            resultLive.observe(this, Observer {
                ResultFeedback.showResultStatus(it, contentContainer)
                // The save button is disabled while the request is loading and enabled otherwise.
                if (it.isLoading)
                    toolbarView.setRightButtonEnabled(false)
                else toolbarView.setRightButtonEnabled(true)
                // On failure the screen stays open and the button is enabled again, so the user
                // can retry.
                if (it.isSuccess) finish()
            })
        }
    }

    private fun renderProfile() {
        if (editable) {
            toolbarView.setRightButtonText(R.string.action_save)
            toolbarView.setRightButtonEnabled(true)
            profile_icon_iv.init(this, supportFragmentManager)
            profile_icon_iv.setAllowImageChoose(true)
            profile_icon_iv.setImageResource(R.drawable.ic_default_avatar)
            profile_icon_hint_tv.visibility = View.VISIBLE
        } else {
            profile_icon_iv.setAllowImageChoose(false)
            // In read-only mode the end drawables are removed, and no click listeners are attached
            // to these rows.
            nickname_tv.setDrawableEnd(null)
            weight_tv.setDrawableEnd(null)
        }
        profile_icon_iv.setUrl(wearerEntity?.wearerIcon)
        nickname_tv.setRightText(wearerEntity?.wearerName)
        // Locale.US keeps a dot as the decimal separator. With no wearer this shows 0.0kg.
        weight_tv.setRightText(String.format(Locale.US, "%.1fkg", wearerEntity?.wearerWeight ?: 0.0))
    }

    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            // When nothing was edited, or the screen is read-only, the button only closes the
            // screen.
            if (editable && (imageChanged || nicknameChanged || weightChanged)) {
                saveProfile()
            } else finish()
        }

        if (editable) {
            nickname_tv.setDebounceClickListener {
                DialogHelper.showNicknameInputDialog(this, supportFragmentManager) {
                    nicknameChanged = true
                    wearerEntity?.wearerName = it
                    nickname_tv.setRightText(it)
                }
            }
            weight_tv.setDebounceClickListener {
                // The duration picker is reused for weight. For example, integer 62 and decimal 5
                // give 62.5, shown as 62.5kg.
                DateTimePickerHelper.showDurationPicker(this) { integer, decimal ->
                    // integer part plus one decimal digit
                    val weight = integer + decimal / 10.0
                    weightChanged = true
                    wearerEntity?.wearerWeight = weight
                    weight_tv.setRightText(String.format(Locale.US, "%.1fkg", weight))
                }
            }
            profile_icon_iv.onImageSelectedListener = {
                imageChanged = true
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passed on so the avatar view can handle the image picking result.
        profile_icon_iv.onActivityResult(requestCode, resultCode, data)
    }
}
