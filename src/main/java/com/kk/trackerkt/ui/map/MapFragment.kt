package com.kk.trackerkt.ui.map

import android.os.Bundle
import android.view.View
import app.device.probe.FragmentUtils
import com.kk.tracker.mapsdk.map.MapFragmentFactory
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.device.area.DeviceAreaListActivity
import com.kk.trackerkt.ui.device.charge.DeviceChargePlanChooseActivity
import com.kk.trackerkt.ui.device.status.MapNavigator
import com.kk.trackerkt.ui.map.view.DeviceMapController
import com.kk.trackerkt.ui.map.view.MapDeviceDetailView
import com.kk.trackerkt.ui.map.view.MapDeviceListView
import com.kk.trackerkt.ui.map.view.MapDeviceMarkerView
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import com.kk.trackerkt.viewmodel.DeviceManagerViewModel

/**
 * The map tab: every device at its current position with the opened safe areas, the user's
 * position, markers at the edges for devices outside the view, a list of the devices and a detail
 * card for the devices picked on the map or in the list.
 */
class MapFragment : BaseFragment() {

    companion object {
        fun newInstance(): MapFragment {
            return MapFragment().apply {
                setLazyCreated(true)
            }
        }
    }

    private val deviceManagerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceManagerViewModel::class.java)
    }

    private val deviceAreaViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceAreaViewModel::class.java)
    }

    private val mapController = DeviceMapController()

    override fun getLayoutResId(): Int = R.layout.fragment_map

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A map fragment restored into the container has no controller; a new one is added.
        FragmentUtils.removeFragmentById(childFragmentManager, R.id.fragment_container)
    }

    override fun onStubInflated(view: View, savedInstanceState: Bundle?) {
        super.onStubInflated(view, savedInstanceState)
        val mapFragment = MapFragmentFactory.createEnhancedFragment()
        FragmentUtils.replaceFragment(childFragmentManager, mapFragment.fragment, R.id.fragment_container)
        mapController.init(view.context, mapFragment)
        // The first device list moves the camera to a device out of its area, or else to the user.
        mapController.requestCameraMove()
        mapController.showDevices()
        bindViews(view)
    }

    private fun bindViews(view: View) {
        val detailView = view.findViewById<MapDeviceDetailView>(R.id.device_detail_view)
        detailView.onClickChargeListener = { entity ->
            if (entity != null) {
                activity?.let { DeviceChargePlanChooseActivity.launch(it, entity.deviceId) }
            }
        }
        detailView.onClickAreaListener = { entity ->
            if (entity != null) {
                activity?.let { DeviceAreaListActivity.start(it, entity) }
            }
        }
        detailView.onClickNavigationListener = { entity ->
            val location = entity?.currentLocation
            if (location != null) {
                activity?.let { MapNavigator.showMapChooser(it, location.latitude, location.longitude) }
            }
        }

        // A marker click shows the devices at that marker.
        mapController.setEntityGroupsListener { group -> detailView.setEntities(group) }

        view.findViewById<MapDeviceListView>(R.id.device_list_view).onClickItemListener = { entity ->
            detailView.setEntities(mapController.focusEntityGroup(entity))
        }

        // One marker per edge stands for the devices beyond it; a click shows the nearest of them.
        val edgeViews = listOf(
            view.findViewById<MapDeviceMarkerView>(R.id.edge_left_view),
            view.findViewById<MapDeviceMarkerView>(R.id.edge_top_view),
            view.findViewById<MapDeviceMarkerView>(R.id.edge_right_view),
            view.findViewById<MapDeviceMarkerView>(R.id.edge_bottom_view)
        )
        for (edgeView in edgeViews) {
            edgeView.onClickViewListener = { entities ->
                detailView.setEntities(mapController.focusNearestEntity(entities))
            }
        }
        mapController.setEdgeListener(object : DeviceMapController.EdgeEntitiesListener {
            override fun onEdgeEntitiesChanged(
                left: List<DeviceEntity>,
                top: List<DeviceEntity>,
                right: List<DeviceEntity>,
                bottom: List<DeviceEntity>
            ) {
                edgeViews[0].setHighlightedEntities(left.toMutableList())
                edgeViews[1].setHighlightedEntities(top.toMutableList())
                edgeViews[2].setHighlightedEntities(right.toMutableList())
                edgeViews[3].setHighlightedEntities(bottom.toMutableList())
            }
        })
    }

    override fun onVisibilityChanged(isVisible: Boolean) {
        super.onVisibilityChanged(isVisible)
        // Devices and areas are loaded again, and the user located again, each time the tab shows.
        if (isVisible) {
            mapController.startLocation()
            observeDevices()
        }
    }

    private fun observeDevices() {
        deviceManagerViewModel.queryDeviceList().observe(viewLifecycleOwner) { result ->
            ResultFeedback.showResultToast(result)
            if (result.isSuccess) {
                mapController.setEntities(result.data)
                requireView().findViewById<MapDeviceListView>(R.id.device_list_view).setData(result.data.toMutableList())
            }
        }
        deviceAreaViewModel.queryAllDeviceOpenedAreaList().observe(viewLifecycleOwner) { result ->
            if (result.isSuccess) {
                mapController.setAreaMap(result.data)
            }
        }
    }

    override fun onDestroyView() {
        view?.findViewById<MapDeviceDetailView>(R.id.device_detail_view)?.destroyGeocoder()
        mapController.deinit()
        super.onDestroyView()
    }
}
