/*
 * Hosts the device tab: once the stub layout is inflated it pads the toolbar below the status bar,
 * subscribes to event streams and loads the device result from DeviceManagerViewModel. Each result
 * updates the status and notice views, then on success picks between a placeholder, a single
 * detail child fragment or a list child fragment placed in fragment_container. isListMode records
 * which child was last chosen, so the detail-only and list-only refresh events reload only when
 * they match. The add-device toolbar button is shown only while the bound device count is below
 * the limit the result reports.
 */
package com.kk.trackerkt.ui.device

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.ToolbarView
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.device.bind.DeviceBindScanActivity
import com.kk.trackerkt.ui.device.detail.DeviceDetailFragment
import com.kk.trackerkt.ui.device.list.DeviceListFragment
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel
import com.kk.trackerkt.viewmodel.EventViewModel
import app.device.probe.FragmentUtils
import app.device.probe.getStatusBarHeight

class DeviceFragment : BaseFragment() {

    companion object {
        fun newInstance(): DeviceFragment {
            return DeviceFragment()
                .apply {
                    setLazyCreated(true)
                }
        }
    }

    /**
     * Created on first access without synchronization, which holds because every caller runs in a
     * lifecycle callback on the main thread.
     */
    private val eventViewModelLazy: EventViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, EventViewModel::class.java) as EventViewModel
    }

    private val deviceManagerViewModelLazy: DeviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java) as DeviceManagerViewModel
    }

    private var listFragment: DeviceListFragment? = null
    private var detailFragment: DeviceDetailFragment? = null
    /**
     * Starts true, so before any result a list refresh reloads and a detail refresh is ignored; an
     * empty result leaves the value unchanged.
     */
    private var isListMode: Boolean = true

    override fun getLayoutResId(): Int {
        return R.layout.fragment_device_tab
    }

    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        super.onStubInflated(view, savedInstanceState)
        val toolbarContainer = requireView().findViewById<FrameLayout>(R.id.toolbar_container)
        toolbarContainer.setPadding(0, getStatusBarHeight(view.context), 0, 0)
        setupToolbar()
        bindEvents()
        observeDevices()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Clears any child already in fragment_container before the views exist; after recreation
        // listFragment and detailFragment start null, so a restored child would not be the
        // instance this class updates.
        FragmentUtils.removeFragmentById(childFragmentManager, R.id.fragment_container)
    }

    private fun setupToolbar() {
        requireView().findViewById<ToolbarView>(R.id.toolbar_view).apply {
            this.hideNavigationButton()
            this.setRightButtonIcon(R.mipmap.ic_device_add)
            // Kept hidden until a successful result shows there is room for another device.
            this.rightButtonContainer.visibility = View.INVISIBLE
        }
    }

    private fun bindEvents() {
        // Refresh and reload always rerun observeDevices; the detail and list variants below do so
        // only when that child is the one currently shown.
        getEventViewModel().refreshEvent().observe(viewLifecycleOwner) {
            observeDevices()
        }
        getEventViewModel().reloadEvent().observe(viewLifecycleOwner) {
            observeDevices()
        }
        getEventViewModel().detailRefreshEvent().observe(viewLifecycleOwner) {
            if (!(isListMode)) {
                observeDevices()
            }
        }
        getEventViewModel().listRefreshEvent().observe(viewLifecycleOwner) {
            if ((isListMode)) {
                observeDevices()
            }
        }
        requireView().findViewById<ToolbarView>(R.id.toolbar_view).apply {
            this.setOnRightButtonClickListener {
                activity?.let {
                    DeviceBindScanActivity.start(it)
                }
            }
        }
    }

    private fun observeDevices() {
        // Observed with the fragment itself as owner, so the callback stays tied to the fragment
        // lifecycle rather than the view lifecycle used by bindEvents.
        deviceManagerViewModel().devicesResult().observe(this) { result ->
            ResultFeedback.showResultStatus(result, requireView().findViewById<RelativeLayout>(R.id.root_view))
            // The retry action passed to the notice simply repeats this whole load.
            ResultFeedback.showResultNotice(result, requireView().findViewById<FrameLayout>(R.id.content_container), {
                observeDevices()
            })
            if (result.isSuccess()) {
                // The pair carries the bound devices first and the maximum device count second,
                // which updateContent compares.
                updateContent(result.data.first, result.data.second)
            }
            if (result.isFailure) {
                // Without a known count, adding a device is not offered.
                requireView().findViewById<ToolbarView>(R.id.toolbar_view).rightButtonContainer.visibility = View.INVISIBLE
            }
        }
    }

    // No device shows a placeholder, one device its detail page, several the list.
    private fun updateContent(devices: List<DeviceEntity>, size: Int) {
        // With a maximum of 5 and 3 bound devices the button shows; with 5 of 5 it is hidden.
        if (devices.size < size) {
            requireView().findViewById<ToolbarView>(R.id.toolbar_view).rightButtonContainer.visibility = View.VISIBLE
        } else {
            requireView().findViewById<ToolbarView>(R.id.toolbar_view).rightButtonContainer.visibility = View.INVISIBLE
        }
        if (devices.isEmpty()) {
            requireView().findViewById<ToolbarView>(R.id.toolbar_view).setTitle(R.string.device_tab_title)
            PlaceholderManager.show(requireView().findViewById<FrameLayout>(R.id.content_container), 2)
        } else if (devices.size == 1) {
            requireView().findViewById<ToolbarView>(R.id.toolbar_view).setTitle(
                devices[0].wearerEntity?.wearerName ?: ""
            )
            isListMode = false
            showDetail(devices[0])
        } else {
            requireView().findViewById<ToolbarView>(R.id.toolbar_view).setTitle(R.string.device_tab_title)
            isListMode = true
            showList(devices)
        }
    }

    private fun showList(devices: List<DeviceEntity>) {
        // The child is created once and reused, and its entities are set before it is placed so it
        // has data when attached.
        if (listFragment == null) {
            listFragment = DeviceListFragment.newInstance()
        }
        listFragment!!.setEntities(devices)
        FragmentUtils.replaceFragmentNow(
            childFragmentManager,
            listFragment!!,
            R.id.fragment_container
        )
    }

    private fun showDetail(device: DeviceEntity) {
        if (detailFragment == null) {
            // Same reuse pattern as showList, with the single device passed in before the replace.
            detailFragment = DeviceDetailFragment.newInstance()
        }
        detailFragment!!.setEntity(device)
        FragmentUtils.replaceFragmentNow(
            childFragmentManager,
            detailFragment!!,
            R.id.fragment_container
        )
    }

    private fun deviceManagerViewModel(): DeviceManagerViewModel {
        return deviceManagerViewModelLazy
    }

    private fun getEventViewModel(): EventViewModel {
        return eventViewModelLazy
    }
}
