/*
 * Lets the user pick a wearer weight, shows it with one decimal place, and sends it to the device
 * profile view model along with the device id and wearer name from the launching intent. On
 * success it opens the wearer icon step. The picker callback goes through showWeight, which keeps
 * the stored field and the label in step. The confirm button sends the stored field, and it is
 * enabled only while the label holds text.
 */
package com.kk.trackerkt.ui.device.bind

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import app.log.debug
import app.view.setDebounceClickListener
import app.rx.disposable.ProxyDisposableObserver
import app.observable.view.textChanges

import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DateTimePickerHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel

import java.util.Locale

class DeviceBindWearerWeightActivity : BaseToolbarActivity() {

    /**
     * Last value passed to showWeight; requestBind sends this field, not the label text.
     */
    private var weight: Double = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_bind_wearer_weight)
        setContentBackground(getColor(R.color.page_bg_white))
        // Starts at 15.0, so the label reads "15.0" before the user picks anything.
        showWeight(15.0)
        setupNavigation()
    }

    /**
     * Stores the value before formatting so the field and the label always agree; Locale.US keeps
     * a dot as the decimal mark on any device locale, e.g. 62.5 becomes "62.5".
     */
    private fun showWeight(weight: Double) {
        this.weight = weight
        val str = String.format(Locale.US, "%.1f", this.weight)
        weightTextView.text = str
    }

    private fun openWeightPicker() {
        // The picker returns a whole part and a tenths digit: integer 62 and decimal 5 give 62 + 5
        // / 10.0 = 62.5.
        DateTimePickerHelper.showDurationPicker(this) { integer, decimal ->
            val weight = integer + (decimal / 10.0)
            debug("weight selected, integer = %d, decimal = %d, weight = %f", integer, decimal, weight)
            showWeight(weight)
        }
    }

    private fun setupNavigation() {
        weightTextView.textChanges()
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onNext(t: CharSequence) {
                        confirmButton.isEnabled = (t.length > 0)
                    }
                })

        weightContainer.setDebounceClickListener {
            openWeightPicker()
        }

        confirmButton.setDebounceClickListener {
            requestBind(deviceId, wearerName, weight)
        }
    }

    private fun requestBind(deviceId: Long, wearerName: String, weight: Double) {
        // Observed with this activity as lifecycle owner; every emission updates the status
        // feedback, but only a success moves on, passing the wearerId from the returned data.
        deviceProfileViewModel.updateDeviceWearer(deviceId, wearerName, weight).observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            if (result.isSuccess) {
                DeviceBindWearerIconActivity.launch(this, deviceId, guideMode, result.data.wearerId)
            }
        })
    }

    /**
     * These getters call findViewById on every access rather than caching the view.
     */
    private val weightTextView: AppCompatTextView
        get() = findViewById(R.id.weight_tv)

    private val weightContainer: ConstraintLayout
        get() = findViewById(R.id.weight_container)

    private val confirmButton: AppCompatButton
        get() = findViewById(R.id.confirm_btn)

    private val deviceProfileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }

    /**
     * A missing extra falls back to 0.
     */
    private val deviceId by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L
    }

    private val guideMode by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getBooleanExtra("KEY_SHOW_GUIDE", false) ?: false
    }

    private val wearerName by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getStringExtra("KEY_WEARER_NAME") ?: ""
    }

    companion object {

        /**
         * The extra keys must match those read by the lazy properties above.
         */
        fun launch(activity: Activity, deviceId: Long, guideMode: Boolean, wearerName: String) {
            val intent = Intent(activity, DeviceBindWearerWeightActivity::class.java)
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            intent.putExtra("KEY_SHOW_GUIDE", guideMode)
            intent.putExtra("KEY_WEARER_NAME", wearerName)
            activity.startActivity(intent)
        }
    }
}
