/*
 * Lets the user pick a wearer profile image for a newly bound device, uploads it, then moves on to
 * the area setup screen. The device id, wearer id and guide flag come from extras that
 * Launcher.launch sets, and they are read lazily. ProfileImageView is set up with this activity
 * and its fragment manager, and it receives activity results through onActivityResult. The confirm
 * button then reads whatever path the view holds at click time.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.view.ProfileImageView
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import app.view.setDebounceClickListener

/**
 * 配置佩戴者头像
 */
class DeviceBindWearerIconActivity : BaseToolbarActivity() {
    private val viewModel: DeviceProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }
    private val deviceId: Long by lazy(LazyThreadSafetyMode.NONE) {
        // When an extra is missing, both ids default to 0 and showGuide to false; these values are
        // passed on unchanged.
        intent?.getLongExtra(KEY_DEVICE_ID, 0L) ?: 0L
    }
    private val showGuide: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getBooleanExtra(KEY_SHOW_GUIDE, false) ?: false
    }
    private val wearerId: Long by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getLongExtra(KEY_WEARER_ID, 0L) ?: 0L
    }

    /**
     * 配置头像选择组件
     */
    private fun setupProfileIcon() {
        findViewById<ProfileImageView>(R.id.profile_icon_iv).init(this, supportFragmentManager)
        // The view starts with a bundled device drawable until another image is chosen.
        findViewById<ProfileImageView>(R.id.profile_icon_iv).setImageResource(R.drawable.ic_device_zh)
    }

    /**
     * 设置上下页跳转
     */
    private fun setupNavigation() {
        findViewById<AppCompatButton>(R.id.confirm_btn).setDebounceClickListener {
            // Without a picked image this is the default image written to a file.
            val deviceUrl = findViewById<ProfileImageView>(R.id.profile_icon_iv).selectedImagePath
            uploadWearerProfile(deviceId, wearerId, deviceUrl)
        }
    }

    private fun uploadWearerProfile(deviceId: Long, wearerId: Long, deviceUrl: String) {
        // Each click sends a new upload and attaches a new observer. Only a successful result
        // moves on, and it carries showGuide through to DeviceBindAreaActivity.
        viewModel.updateDeviceWearerIcon(deviceId, wearerId, deviceUrl).observe(this, Observer {
            ResultFeedback.showResultStatus(it, contentContainer)
            if (it.isSuccess) {
                DeviceBindAreaActivity.start(this, deviceId, showGuide)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result goes to ProfileImageView after the base handling, so the view can
        // act on results of requests it issued through this activity.
        findViewById<ProfileImageView>(R.id.profile_icon_iv).onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_device_bind_wearer_icon)
        setContentBackground(getColor(R.color.page_bg_white))
        setupProfileIcon()
        setupNavigation()
    }


    companion object Launcher {
        private const val KEY_DEVICE_ID = "KEY_DEVICE_ID"
        private const val KEY_SHOW_GUIDE = "KEY_SHOW_GUIDE"
        private const val KEY_WEARER_ID = "KEY_WEARER_ID"

        fun launch(activity: Activity, deviceId: Long, showGuide: Boolean, wearerId: Long) {
            Intent(activity, DeviceBindWearerIconActivity::class.java).apply {
                putExtra(KEY_DEVICE_ID, deviceId)
                putExtra(KEY_SHOW_GUIDE, showGuide)
                putExtra(KEY_WEARER_ID, wearerId)
            }.let {
                activity.startActivity(it)
            }
        }
    }
}
