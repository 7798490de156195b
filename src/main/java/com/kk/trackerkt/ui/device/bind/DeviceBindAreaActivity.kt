/*
 * Shows a two-button screen that passes a device id and a guide flag on to the next step of
 * binding. Confirm opens the area editor for a bind result with both values. Cancel skips straight
 * to the bind result screen with only the flag. Both values come from the intent extras that start
 * writes, and they are read lazily on the first click.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import app.view.setDebounceClickListener
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.area.DeviceAreaEditActivity

class DeviceBindAreaActivity : BaseToolbarActivity() {

    /**
     * Falls back to 0 when the intent or the extra is missing. Nothing here checks the value, so 0
     * is forwarded as is.
     */
    private val deviceId by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L }

    /**
     * Defaults to false. It is forwarded unchanged to whichever screen a button opens.
     */
    private val showGuide by lazy(LazyThreadSafetyMode.NONE) { intent?.getBooleanExtra("KEY_SHOW_GUIDE", false) ?: false }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_bind_area)
        super.setContentBackground(
            getColor(R.color.colorWindowBg)
        )
        setupNavigation()
    }

    private fun setupNavigation() {
        val confirmBtn = findViewById<AppCompatButton>(R.id.confirm_btn)
        confirmBtn.setDebounceClickListener {
            DeviceAreaEditActivity.startForBindResult(this, deviceId, showGuide)
        }
        val cancelBtn = findViewById<AppCompatButton>(R.id.cancel_btn)
        cancelBtn.setDebounceClickListener {
            DeviceBindResultActivity.start(this, showGuide)
        }
    }

    companion object {
        /**
         * The extra keys must match the strings read by the lazy properties. A mismatch would
         * silently give 0 and false.
         */
        fun start(activity: Activity, id: Long, showGuide: Boolean) {
            val intent = Intent(activity, DeviceBindAreaActivity::class.java)
            intent.putExtra("KEY_DEVICE_ID", id)
            intent.putExtra("KEY_SHOW_GUIDE", showGuide)
            activity.startActivity(intent)
        }
    }

}
