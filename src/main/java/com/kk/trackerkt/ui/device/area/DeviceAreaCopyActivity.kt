/*
 * Lets the user copy one device area onto other devices. The launcher passes a device id and an
 * area entity in the intent, and onCreate reads them lazily before building the list and toolbar
 * and then querying area master data. The list is filled only after the query succeeds. The Done
 * button is enabled only while the adapter reports a selection, and it sends the selected ids to
 * createDeviceAreas. setupViews must run before setupListeners, because setupListeners uses the
 * lateinit adapter.
 */
package com.kk.trackerkt.ui.device.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.area.adapter.DeviceAreaCopyAdapter
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel

class DeviceAreaCopyActivity : BaseToolbarActivity() {
    private val viewModel: DeviceAreaViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceAreaViewModel::class.java)
    }

    /**
     * Falls back to 0 when the extra is missing, so showAreas then keeps every device whose id is
     * not 0.
     */
    private val deviceId: Long by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra("KEY_DEVICE_ID", 0L) ?: 0L }
    /**
     * First read happens in onCreate, so a missing extra makes the activity throw on start.
     */
    private val deviceArea: DeviceAreaEntity by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getParcelableExtra<DeviceAreaEntity>("KEY_AREA_ENTITY")
            ?: throw NullPointerException(
                "null cannot be cast to non-null type com.kk.trackerkt.data.entity.DeviceAreaEntity"
            )
    }

    private lateinit var deviceAreaCopyAdapter: DeviceAreaCopyAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recycler_view)
        // Marks the entity as disabled before copyAreas sends it to the other devices.
        deviceArea.isEnabled = false

        setupViews()
        setupListeners()
        observeAreas()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.title_tv).text =
            getString(R.string.title_device_area_copy_message, deviceArea.displayName)

        deviceAreaCopyAdapter = DeviceAreaCopyAdapter(this, deviceArea.displayName)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = deviceAreaCopyAdapter
    }

    private fun showAreas(list: List<DeviceAreaMasterEntity>) {
        // Excludes the source device so the area is never offered as a copy onto itself.
        val enabledList = list.filter { it.deviceId != deviceId }
        // Devices that can still take this area come first, full or already-named ones after
        val (copyableList, uncopyableList) = enabledList.partition {
            // With limit 5, names [Home, School] and area Park, the device is copyable; with five
            // names or Park already present, it is listed after the copyable ones.
            it.areaNameList.size < it.areaLimit && !it.areaNameList.contains(deviceArea.displayName)
        }
        val copyAreas = copyableList + uncopyableList

        if (copyAreas.isEmpty()) {
            // Shown only when no other device remains after filtering.
            PlaceholderManager.show(contentContainer, 1)
        } else {
            PlaceholderManager.hide(contentContainer)
            deviceAreaCopyAdapter.setNewData(copyAreas.toMutableList())

            toolbarView.setRightButtonText(R.string.done)
            // Done stays disabled until selectionListener reports at least one selected id.
            toolbarView.setRightButtonEnabled(false)
        }
    }

    private fun setupListeners() {
        toolbarView.setOnRightButtonClickListener {
            val checked = deviceAreaCopyAdapter.selectedIds
            copyAreas(deviceArea, checked)
        }

        deviceAreaCopyAdapter.selectionListener = { selectedDeviceIds ->
            toolbarView.setRightButtonEnabled(selectedDeviceIds.isNotEmpty())
        }
    }

    private fun copyAreas(area: DeviceAreaEntity, deviceIds: List<Long>) {
        // Each tap registers a new observer on a fresh LiveData; the screen closes only on a
        // successful result.
        val liveData = viewModel.createDeviceAreas(deviceIds.toLongArray(), area)

        liveData.observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)

            if (result.isSuccess) {
                finish()
            }
        })
    }

    private fun observeAreas() {
        val liveData = viewModel.queryDeviceAreaMasterData()
        liveData.observe(this, Observer { result ->
            ResultFeedback.showResult(result, contentContainer) {
                // The retry action re-runs the query and attaches another observer.
                observeAreas()
            }

            if (result.isSuccess) {
                showAreas(result.data)
            }
        })
    }

    companion object Launcher {
        fun launch(activity: Activity, deviceId: Long, entity: DeviceAreaEntity) {
            val intent = Intent(activity, DeviceAreaCopyActivity::class.java)
            intent.putExtra("KEY_DEVICE_ID", deviceId)
            intent.putExtra("KEY_AREA_ENTITY", entity)
            activity.startActivity(intent)
        }
    }

}
