/*
 * Shows one device's details in a hosted fragment, for the device id carried by the launching
 * intent. On create, the activity reuses or adds the detail fragment, subscribes to device,
 * settings and wearer change events, and then fetches the device. Each fetch result is passed to
 * the fragment and sets the toolbar title to the wearer's name. initFragment must run before
 * loadDevice, because the fetch observer writes to the lateinit fragment field.
 */
package com.kk.trackerkt.ui.device.detail

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.EventViewModel
import app.device.probe.FragmentUtils.findFragmentById
import app.device.probe.FragmentUtils.replaceFragment
import app.log.debug
import app.log.warn
import kotlin.LazyThreadSafetyMode.NONE

class DeviceDetailActivity : BaseToolbarActivity() {

    companion object {
        fun start(activity: Activity, deviceId: Long) {
            val intent = Intent(activity, DeviceDetailActivity::class.java)
            // This key must match the one deviceId reads; if the extra is missing, the id falls
            // back to 0.
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            activity.startActivity(intent)
        }
    }

    private val eventViewModel by lazy(NONE) { getViewModel(this, EventViewModel::class.java) }
    private val deviceManagerViewModel by lazy(NONE) { getViewModel(this, DeviceManagerViewModel::class.java) }

    /**
     * Yields 0 when there is no intent or no extra under the key.
     */
    private val deviceId by lazy(NONE) { intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L }
    private lateinit var deviceDetailFragment: DeviceDetailFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_detail)
        initFragment()
        setupNavigation()
        loadDevice()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posts null on the device-detail event as this screen is destroyed.
        eventViewModel.deviceDetailEvent().post(null)
    }

    // Any of these events makes the device details reload
    private fun setupNavigation() {
        eventViewModel.deviceChangedEvent().observe(this) { loadDevice() }
        eventViewModel.deviceSettingsChangedEvent().observe(this) { loadDevice() }
        eventViewModel.wearerChangedEvent().observe(this) { loadDevice() }
    }

    private fun loadDevice() {
        // Each call starts a new fetch whose result is observed for as long as this activity
        // lives.
        deviceManagerViewModel.fetchDevice(deviceId).observe(this) {
            // The lambda is the retry action, so a failed load can be retried by calling
            // loadDevice again.
            ResultFeedback.showResult(it, contentContainer) {
                loadDevice()
            }
            if (it.isSuccess) {
                val entity = it.data
                // A success with no data is treated as lost access, such as the owner unbinding
                // the device, so the user gets a toast and the screen closes.
                if (entity == null) {
                    warn("entity is null, maybe the device is unbind by device's owner")
                    ToastHelper.showToastResource(R.string.msg_you_ve_not_permission)
                    finish()
                } else {
                    deviceDetailFragment.setEntity(entity)
                    // The title is empty when there is no wearer or no wearer name.
                    toolbarView.setTitle(entity.wearerEntity?.wearerName ?: "") //显示被监护名字
                }
            }
        }
    }


    private fun initFragment() {
        // After a recreation, the fragment manager may already hold the fragment, so it is reused
        // rather than adding a second copy.
        var f = findFragmentById<DeviceDetailFragment>(supportFragmentManager, R.id.fragment_container)
        if (f == null) {
            debug("detailFragment is null, create it")
            f = DeviceDetailFragment.newInstance()
            replaceFragment(supportFragmentManager, f, R.id.fragment_container)
        } else {
            debug("detailFragment from fragmentManager is exist, reuse it")
        }
        this.deviceDetailFragment = f
    }


}
