/*
 * Lets the user type a device code instead of scanning one, then asks DeviceManagerViewModel for
 * that code's bind state. On confirm, the keyboard is hidden, the field text is read and the query
 * starts. Every emitted result is shown through ResultFeedback over the content container. Only a
 * successful result moves on to the scan result screen, carrying the typed code and the result
 * data.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import app.device.probe.KeyboardUtils
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel

class DeviceBindInputCodeActivity : BaseToolbarActivity() {

    /**
     * The view model is resolved through getViewModel with this activity as owner. It is first
     * touched on the first confirm click, not in onCreate.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) { getViewModel(this, DeviceManagerViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_bind_input_code)
        super.setContentBackground(
            getColor(R.color.colorWindowBg)
        )
        setupNavigation()
    }

    private fun setupNavigation() {
        val confirmBtn = findViewById<AppCompatButton>(R.id.confirm_btn)
        confirmBtn.setDebounceClickListener {
            // The keyboard is hidden before the query starts, so the feedback in the content
            // container appears with the keyboard already closed.
            KeyboardUtils.hideKeyboard(this)
            submitInputCode()
        }
    }

    private fun submitInputCode() {
        val inputEditText = findViewById<AppCompatEditText>(R.id.input_code_et)
        // The text is sent exactly as typed, with no trimming and no empty check.
        val deviceCode = inputEditText.text.toString()
        // Every emission is shown in the content container. The scan result screen opens only on
        // success and gets the data that state carries, so the screen is reached without
        // scanning.
        viewModel.queryBindState(deviceCode).observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            if (result.isSuccess) {
                DeviceBindScanResultActivity.start(this, deviceCode, result.data)
            }
        })
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DeviceBindInputCodeActivity::class.java))
        }
    }

}
