/*
 * Shows a scan example screen whose confirm button opens the camera scan screen. No data is passed
 * along. This screen does not finish itself, so it stays on the back stack under the scanner.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity

class DeviceBindScanExampleActivity : BaseToolbarActivity() {

    /**
     * Must run after setContentView, since the button is looked up in the inflated layout.
     */
    private fun setupNavigation() {
        val confirmBtn = findViewById<AppCompatButton>(R.id.confirm_btn)
        // The debounced listener opens the scan screen with no extras.
        confirmBtn.setDebounceClickListener {
            DeviceBindScanActivity.start(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_bind_scan_example)
        super.setContentBackground(
            getColor(R.color.colorWindowBg)
        )
        setupNavigation()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DeviceBindScanExampleActivity::class.java))
        }
    }

}
