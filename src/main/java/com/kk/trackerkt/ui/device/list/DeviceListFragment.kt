/*
 * Shows a device list that is handed in from outside through setEntities and pushes it into a
 * RecyclerView adapter only while the fragment's view exists. Until then the list waits in
 * entities, and onViewCreated sends it on. Pull-to-refresh asks the view model to refresh and
 * shows the result through ResultFeedback. Tapping a row opens the device detail screen, and
 * tapping an arrears row opens the charge plan screen.
 */
package com.kk.trackerkt.ui.device.list

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.detail.DeviceDetailActivity
import com.kk.trackerkt.ui.device.list.adapter.DeviceListAdapter
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import kotlinx.android.synthetic.main.frag_device_list.*

class DeviceListFragment : BaseFragment() {

    private val viewModel: DeviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java)
    }
    private val adapter by lazy(LazyThreadSafetyMode.NONE) { DeviceListAdapter(requireContext()) }
    // True only between onViewCreated and onDestroyView, and it gates every adapter update.
    private var viewCreated = false
    // Keeps the latest list even while no view exists, so it can be shown once one is created.
    private var entities = emptyList<DeviceEntity>()

    private fun observeResult() {
        // Each call adds a new observer tied to the view's lifecycle. The retry lambda calls this
        // method again, which starts a fresh refresh rather than re-reading the old result.
        viewModel.tryRefreshDeviceList().observe(viewLifecycleOwner, Observer { result ->
            ResultFeedback.showResult(result, content_container) { observeResult() }
        })
    }

    private fun setListeners() {
        adapter.itemClickListener = { entity, _ ->
            activity?.apply { DeviceDetailActivity.start(this, entity.deviceId) }
        }
        adapter.arrearsClickListener = { entity, _ ->
            activity?.apply { DeviceChargePlanChooseActivity.launch(this, entity.deviceId) }
        }
        refresh_layout.setOnRefreshListener {
            // Refreshes the device list from the server again (the device tab reloads on the
            // list-changed event), and the refresh's feedback is shown again.
            observeResult()
            // Runs right after the refresh starts, so it closes the pull indicator on a fixed
            // delay whether or not the request has finished.
            it.finishRefresh(500)
        }
    }

    private fun setupViews() {
        recycler_view.layoutManager = LinearLayoutManager(activity)
        recycler_view.adapter = adapter
        refresh_layout.setEnableLoadMore(false)
    }

    override fun getLayoutResId() = R.layout.frag_device_list

    private fun refreshAdapter() {
        // Calls that arrive before or after the view's lifetime are skipped. The data is not lost,
        // because onViewCreated calls this again.
        if (!viewCreated) return
        adapter.setEntities(entities)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        // Must be set before refreshAdapter below, or the guard would skip the first push.
        viewCreated = true
        setListeners()
        refreshAdapter()
    }

    override fun onDestroyView() {
        viewCreated = false
        // The lazily created adapter outlives the view, so it is detached here to drop its link to
        // the destroyed RecyclerView.
        recycler_view.adapter = null
        super.onDestroyView()
    }

    fun setEntities(entityList: List<DeviceEntity>) {
        this.entities = entityList
        refreshAdapter()
    }

    companion object {
        fun newInstance() = DeviceListFragment()
    }
}
