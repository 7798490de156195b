package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.extensions.applyUserNameFilter
import lib.kit.base.android.view.click.setDebounceClickListener
import app.device.probe.KeyboardUtils
import app.rx.disposable.ProxyDisposableObserver
import lib.reactive.bindings.widget.textChanges

/**
 * 配置佩戴者名字
 */
class DeviceBindWearerNameActivity : BaseToolbarActivity() {
    private val deviceId: Long by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getLongExtra(KEY_DEVICE_ID, 0L) ?: 0L
    }
    private val showGuide: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getBooleanExtra(KEY_SHOW_GUIDE, false) ?: false
    }

    /**
     * 设置上下页跳转
     */
    private fun setupNavigation() {
        // Confirm is enabled only while the name field holds at least one character.
        findViewById<AppCompatEditText>(R.id.name_et).textChanges()
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onValue(name: CharSequence) {
                        findViewById<Button>(R.id.confirm_btn).isEnabled = name.isNotEmpty()
                    }
                })
        findViewById<AppCompatButton>(R.id.confirm_btn).setDebounceClickListener {
            // The keyboard is hidden before moving to the next page.
            KeyboardUtils.hideKeyboard(this)
            // The text has already passed the filter set in setupNameField.
            val name = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
            // showGuide is carried through to the weight page unchanged.
            DeviceBindWearerWeightActivity.launch(this, deviceId, showGuide, name)
        }
    }

    /**
     * 设置名字输入框
     */
    private fun setupNameField() {
        findViewById<AppCompatEditText>(R.id.name_et).applyUserNameFilter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_device_bind_wearer_name)
        setContentBackground(getColor(R.color.page_bg_white))
        // This page is opened after bindNewDevice has returned, and back navigation is locked on
        // it.
        lockBackNavigation()
        setupNameField()
        setupNavigation()
    }

    companion object Launcher {
        private const val KEY_DEVICE_ID = "KEY_DEVICE_ID"
        private const val KEY_SHOW_GUIDE = "KEY_SHOW_GUIDE"

        fun launch(activity: Activity, deviceId: Long, showGuide: Boolean) {
            Intent(activity, DeviceBindWearerNameActivity::class.java).apply {
                putExtra(KEY_DEVICE_ID, deviceId)
                putExtra(KEY_SHOW_GUIDE, showGuide)
            }.let {
                activity.startActivity(it)
            }
        }
    }
}
