/*
 * Lists a device's areas, in editable or read-only mode according to an intent flag set by the
 * launcher. On create the layout is set, then the recycler and adapter are built, and then the
 * toolbar, adapter and switch callbacks are wired. Only after that is the view model queried for
 * the area limits and list; each successful result rebuilds the title, add button, placeholder and
 * rows. This order matters because setupNavigation assigns listeners to the adapter that
 * initRecyclerView creates. An area-changed event re-runs the query, and toggling a switch sends a
 * status update whose result either keeps or reverts the switch.
 */
package com.kk.trackerkt.ui.device.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceAreaLimitEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.area.adapter.DeviceAreaListAdapter
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import com.kk.trackerkt.viewmodel.EventViewModel
import kotlinx.android.synthetic.main.activity_device_area_list.*

class DeviceAreaListActivity : BaseToolbarActivity() {

    private val eventViewModel: EventViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this@DeviceAreaListActivity, EventViewModel::class.java)
    }

    private val deviceAreaViewModel: DeviceAreaViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this@DeviceAreaListActivity, DeviceAreaViewModel::class.java)
    }

    // A missing extra or a null intent both give device id 0.
    private val deviceIdLazy: Long by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra("KEY_DEVICE_ID", 0) ?: 0 }
    private val editableLazy: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        intent?.getBooleanExtra("KEY_EDITABLE", false) ?: false
    }
    private lateinit var deviceAreaAdapter: DeviceAreaListAdapter

    // Holds the full, unfiltered list from the latest query, which countSelected counts even when
    // only a filtered subset is shown.
    private var entities: List<DeviceAreaEntity> = emptyList()
    // Assigned in showEntities before any rows reach the adapter, so switch callbacks, which come
    // from rows, read it only after it is set.
    private lateinit var areaLimitEntity: DeviceAreaLimitEntity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_area_list)

        initRecyclerView()
        setupNavigation()

        observeEntities()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Posts null to the area edit event as this screen is destroyed.
        eventViewModel.areaEditEvent().post(null)
    }

    private fun initRecyclerView() {
        deviceAreaAdapter = DeviceAreaListAdapter(editableLazy)
        recycler_view.layoutManager = LinearLayoutManager(this@DeviceAreaListActivity)
        recycler_view.adapter = deviceAreaAdapter
    }

    private fun showEntities(list: List<DeviceAreaEntity>, limitEntity: DeviceAreaLimitEntity) {
        entities = list

        areaLimitEntity = limitEntity

        // Editable mode shows disabled areas too, so they can be switched on; read-only mode shows
        // only enabled ones.
        val entityToShow = if (editableLazy) {
            entities
        } else {
            entities.filter {
                it.isEnabled
            }
        }

        title_tv.visibility = View.VISIBLE

        if (editableLazy) {
            // Limits 1 to 3 use fixed strings; any other value, such as 5, is formatted into the
            // generic template.
            when (areaLimitEntity.maxValidNum) {
                1 -> {
                    title_tv.setText(R.string.device_area_list_title_max_valid_1_editable)
                }

                2 -> {
                    title_tv.setText(R.string.device_area_list_title_max_valid_2_editable)
                }

                3 -> {
                    title_tv.setText(R.string.device_area_list_title_max_valid_3_editable)
                }

                else -> {
                    title_tv.text = getString(R.string.device_area_list_title_max_valid_x_editable, areaLimitEntity.maxValidNum)
                }
            }
        } else if (entityToShow.isEmpty()) {
            title_tv.setText(R.string.device_area_list_title_none_editable)
        } else {
            title_tv.setText(R.string.device_area_list_title_max_valid_readonly)
        }

        if (editableLazy) {
            // In editable mode entityToShow is the full list, so with maxSafeAreaNum 3 and three
            // areas the add button is hidden.
            if (entityToShow.size < areaLimitEntity.maxSafeAreaNum) {
                toolbarView.setRightButtonIcon(R.drawable.ic_add)
            } else {
                toolbarView.hideRightButton()
            }
        } else {
            toolbarView.hideRightButton()
        }

        // An empty editable list shows placeholder type 1, while an empty read-only list relies on
        // the "none" title instead. The adapter is only given data when the list is non-empty.
        if (entityToShow.isEmpty()) {
            if (editableLazy) {
                PlaceholderManager.show(contentContainer, 1)
            } else {
                PlaceholderManager.hide(contentContainer)
            }
        } else {
            PlaceholderManager.hide(contentContainer)
            deviceAreaAdapter.setNewData(entityToShow.toMutableList())
        }
    }

    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            DeviceAreaEditActivity.startCreate(this@DeviceAreaListActivity, deviceIdLazy)
        }

        // Re-queries the limits and list each time the area-changed event fires.
        eventViewModel.areaChangedEvent().observe(this@DeviceAreaListActivity) {
            observeEntities()
        }

        deviceAreaAdapter.itemClickListener = { item, _ ->
            DeviceAreaEditActivity.startEdit(this@DeviceAreaListActivity, deviceIdLazy, item)
        }

        deviceAreaAdapter.switchListener = (object : DeviceAreaListAdapter.OnSwitchTouchListener {
            // With maxValidNum 2 and two areas already enabled, turning on a third returns true,
            // so the switch stays off. Turning an area off is always passed to toggleEntity.
            override fun onSwitchTouch(entity: DeviceAreaEntity, position: Int, switchView: SwitchCompat, status: Boolean): Boolean {
                // Returning true rejects the change: no more areas may be enabled
                if (status && countSelected() >= areaLimitEntity.maxValidNum) {
                    return true
                } else {
                    toggleEntity(entity, status, switchView)
                    return false
                }
            }
        })
    }

    private fun observeEntities() {
        // Each call starts a new observed query, and the retry lambda repeats the same call.
        deviceAreaViewModel.queryDeviceAreaMaxCountAndAreaList(deviceIdLazy).observe(this@DeviceAreaListActivity,
                Observer { result ->
                    ResultFeedback.showResult(result, contentContainer) {
                        observeEntities()
                    }

                    if (result.isSuccess) {
                        // The pair carries the limits first and the list second, and both are
                        // expected non-null on success.
                        showEntities(result.data.second!!, result.data.first!!)
                    }
                })
    }

    private fun toggleEntity(item: DeviceAreaEntity, status: Boolean, switch: SwitchCompat) {
        // The switch is set at once and reverted on failure. item.isEnabled changes only on
        // success, so countSelected leaves out a pending enable.
        val oldStatus = !status
        switch.isChecked = status

        deviceAreaViewModel.updateDeviceAreaStatus(item.deviceId, item, status).observe(this@DeviceAreaListActivity, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)

            if (result.isSuccess) {
                item.isEnabled = status
            } else if (result.isFailure) {
                switch.isChecked = oldStatus
            }
        })
    }

    private fun countSelected(): Int {
        return entities.count {
            it.isEnabled
        }
    }

    companion object {
        fun start(activity: Activity, entity: DeviceEntity) {
            // Guardianship decides whether the list opens in editable mode.
            val editable = entity.isGuardianship
            val intent = Intent(activity, DeviceAreaListActivity::class.java)
            intent.apply {
                putExtra("KEY_DEVICE_ID", entity.deviceId)
                putExtra("KEY_EDITABLE", editable)
            }
            activity.startActivity(intent)
        }
    }
}
