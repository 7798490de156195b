/*
 * Lists device versions from DeviceControlViewModel in a RecyclerView and opens
 * DeviceVersionUpgradeActivity when the user taps a version that needs an update. onCreate sets up
 * the list, then the tap handling, and then subscribes to the query. Each successful result
 * replaces versionList, which the tap handler indexes by adapter position. An empty result shows a
 * placeholder instead of the list.
 */
package com.kk.trackerkt.ui.device.version

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kk.trackerkt.R
import com.kk.trackerkt.R.id as ViewIds
import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.device.version.adapter.DeviceVersionAdapter
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceControlViewModel

class DeviceVersionActivity : BaseToolbarActivity() {
    /**
     * Callers open this screen through start, which needs no extras.
     */
    companion object Launcher {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DeviceVersionActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.activity_device_version)

        setupRecyclerView()
        setupNavigation()
        observeViewModel()
    }

    // UI component setup

    private val adapter: DeviceVersionAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceVersionAdapter()
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(ViewIds.recycler_view).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.recycler_view).adapter = adapter
    }

    /**
     * Holds the last successful result, which the click handler indexes by adapter position.
     */
    private var versionList = emptyList<DeviceVersionEntity>()

    private fun setupNavigation() {
        adapter.setOnItemClickListener { _, _, position ->
            val entity = versionList[position]
            // Versions that report no update needed ignore the tap.
            if (entity.isNeedUpdate()) {
                DeviceVersionUpgradeActivity.start(this, entity)
            }
        }
    }

    // ViewModel

    private val viewModel: DeviceControlViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceControlViewModel::class.java)
    }

    private fun observeViewModel() {
        // Each call makes a new query and adds a new observer for this activity.
        viewModel.queryDeviceVersionList().observe(this, Observer {
            // The lambda passed to showResult calls observeViewModel again, which starts a fresh
            // query.
            ResultFeedback.showResult(it, contentContainer) {
                observeViewModel()
            }
            // Only a success changes the list. Loading and failure states are left to
            // ResultFeedback.
            if (it.isSuccess()) showVersions(it.data)
        })
    }

    // Display logic

    private fun showVersions(versions: List<DeviceVersionEntity>) {
        versionList = versions
        if (versionList.isEmpty()) {
            PlaceholderManager.show(contentContainer, 2)
        } else {
            PlaceholderManager.hide(contentContainer)
            // The adapter gets its own mutable copy
            adapter.setNewData(versionList.toMutableList())
        }
    }
}
