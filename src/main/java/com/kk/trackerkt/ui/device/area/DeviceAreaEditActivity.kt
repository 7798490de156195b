/*
 * Keeps one DeviceAreaEntity, area, as the working copy. onCreate takes the passed area or builds
 * a new one. The map controller's callbacks, the radius popup and the address search result then
 * each write into it and into the views. positioned guards the centre, so only an area without one
 * follows the user's location. Saving reads the name field, picks create or update, and observes
 * the view model's LiveData, and success finishes the screen.
 */
package com.kk.trackerkt.ui.device.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.device.probe.FragmentUtils
import app.view.setDebounceClickListener
import com.kk.tracker.mapsdk.map.MapFragmentFactory
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.DialogHelper
import com.kk.trackerkt.ui.device.area.map.AreaMapController
import com.kk.trackerkt.ui.device.area.popup.DeviceAreaRadiusPopup
import com.kk.trackerkt.ui.device.bind.DeviceBindResultActivity
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel

/**
 * Creates or edits one safe area of a device: its centre (the user's position at first, then a
 * long press on the map or a searched place), its radius (50 to 1000 m) and its name. An area
 * being edited can also be copied to other devices or deleted. Started from the bind flow, saving
 * goes on to the bind result.
 */
class DeviceAreaEditActivity : BaseToolbarActivity() {

    /**
     * Built on first use, without locking. It is read only from the main-thread lifecycle and
     * click callbacks.
     */
    private val viewModel: DeviceAreaViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceAreaViewModel::class.java)
    }

    /**
     * A missing extra gives 0, and a new area then carries device id 0.
     */
    private val deviceId: Long by lazy(LazyThreadSafetyMode.NONE) { intent?.getLongExtra(KEY_DEVICE_ID, 0L) ?: 0L }
    private val showGuide: Boolean by lazy(LazyThreadSafetyMode.NONE) { intent?.getBooleanExtra(KEY_SHOW_GUIDE, false) ?: false }
    /**
     * Set only by startForBindResult. It makes a successful save open DeviceBindResultActivity,
     * with showGuide, before the screen finishes.
     */
    private val bindResult: Boolean by lazy(LazyThreadSafetyMode.NONE) { intent?.getBooleanExtra(KEY_BIND_RESULT, false) ?: false }

    /**
     * The area given to startEdit; null when a new area is created.
     */
    private val editedArea: DeviceAreaEntity? by lazy(LazyThreadSafetyMode.NONE) {
        // getParcelableExtra needs DeviceAreaEntity to be Parcelable, since startEdit puts it in
        // with putExtra.
        intent?.getParcelableExtra<DeviceAreaEntity>(KEY_AREA_ENTITY)
    }

    /**
     * When editing, this is the same object as editedArea, so edits change both. That is harmless,
     * because editedArea is only tested for null. It must be set in onCreate before setupMap or
     * setupViews read it.
     */
    private lateinit var area: DeviceAreaEntity
    // False until the area has a centre: a new area takes the user's first position.
    private var positioned = false
    // The user's city, so the address search looks there first.
    private var cityName: String? = null

    /**
     * Its use is bracketed by init in setupMap and deinit in onDestroy.
     */
    private val mapController = AreaMapController()
    /**
     * Built on the first tap on the radius and reused after that.
     */
    private var radiusPopup: DeviceAreaRadiusPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_area_edit)
        // A map fragment restored into the container has no controller; a new one is added.
        FragmentUtils.removeFragmentById(supportFragmentManager, R.id.fragment_container)

        // An edited area already has a centre. A new one starts with the device id and 50 m and
        // waits for a position.
        area = editedArea ?: DeviceAreaEntity(deviceId = deviceId, radius = DEFAULT_RADIUS)
        positioned = editedArea != null

        // Both steps read area and positioned, so they must come after those two are set.
        setupMap()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        radiusPopup?.dismiss()
        mapController.deinit()
    }

    private fun setupMap() {
        val mapFragment = MapFragmentFactory.createEnhancedFragment()
        FragmentUtils.replaceFragment(supportFragmentManager, mapFragment.fragment, R.id.fragment_container)
        // The controller binds to the fragment just put in the container. The radius circle is
        // drawn at once, and the centre only when it is already known.
        mapController.init(this, mapFragment)
        mapController.setRadiusValue(area.radius)
        if (positioned) {
            mapController.setCenterPosition(area.latitude, area.longitude)
        }

        mapController.setLocationCallback(object : AreaMapController.LocationCallback {
            // Each fix updates the search city, but only a fix arriving while positioned is false
            // moves the area and sets its address. Example: when editing, positioned is true from
            // onCreate, so the user's position never moves the area.
            override fun onLocation(latitude: Double, longitude: Double, address: String?, city: String?) {
                cityName = city
                if (!positioned) {
                    showPosition(latitude, longitude)
                    showAddress(address)
                }
            }
        })
        mapController.setPositionCallback(object : AreaMapController.PositionCallback {
            // A long press moves the centre at once and clears the stored address, and the view
            // shows a waiting text until onReverseGeocoded sets the new one.
            override fun onLongClick(latitude: Double, longitude: Double) {
                showPosition(latitude, longitude)
                area.address = ""
                findViewById<TextView>(R.id.address_tv).setText(R.string.getting_address)
            }

            override fun onReverseGeocoded(latitude: Double, longitude: Double, address: String?) {
                showAddress(address)
            }
        })
    }

    private fun setupViews() {
        findViewById<AppCompatEditText>(R.id.name_et).setText(area.name)
        findViewById<TextView>(R.id.address_tv).text = area.address
        findViewById<TextView>(R.id.radius_tv).text = getString(R.string.area_radius, area.radius)

        toolbarView.setRightButtonText(R.string.device_area_edit_save)
        toolbarView.setOnRightButtonClickListener {
            saveArea()
        }
        findViewById<TextView>(R.id.search_tv).setDebounceClickListener {
            DeviceAreaAddressSearchActivity.start(this, cityName)
        }
        findViewById<TextView>(R.id.radius_tv).setDebounceClickListener {
            showRadiusPopup()
        }

        // Copy and delete apply to a saved area only.
        if (editedArea != null) {
            findViewById<TextView>(R.id.copy_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.copy_tv).setDebounceClickListener {
                // The name field is read only here and in saveArea, so the copy carries the typed
                // name.
                area.name = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
                DeviceAreaCopyActivity.launch(this, deviceId, area)
            }
            findViewById<TextView>(R.id.delete_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.delete_tv).setDebounceClickListener {
                // Deleting uses the same observer as saving, so a successful delete also finishes
                // the screen.
                DialogHelper.showDeleteConfirmDialog(supportFragmentManager) {
                    observeSaved(viewModel.deleteDeviceArea(deviceId, area))
                }
            }
        }
    }

    private fun showPosition(latitude: Double, longitude: Double) {
        // Once set, later location fixes no longer move the area.
        positioned = true
        area.latitude = latitude
        area.longitude = longitude
        mapController.setCenterPosition(latitude, longitude)
    }

    private fun showAddress(address: String?) {
        // Stores an empty string when there is no address, while the view shows a not-found text
        // instead.
        area.address = address ?: ""
        if (address.isNullOrEmpty()) {
            findViewById<TextView>(R.id.address_tv).setText(R.string.location_address_not_find)
        } else {
            findViewById<TextView>(R.id.address_tv).text = address
        }
    }

    private fun showRadius(radius: Int) {
        area.radius = radius
        findViewById<TextView>(R.id.radius_tv).text = getString(R.string.area_radius, radius)
        mapController.setRadiusValue(radius)
    }

    private fun showRadiusPopup() {
        // Created once. Its callback goes through showRadius, which keeps area, label and map
        // circle in step.
        val popup = radiusPopup ?: DeviceAreaRadiusPopup(this).also {
            it.onRadiusSelected = { radius -> showRadius(radius) }
            radiusPopup = it
        }
        // Opens on the area's current radius, so it shows the last choice.
        popup.setRadius(area.radius)
        popup.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    private fun saveArea() {
        area.name = findViewById<AppCompatEditText>(R.id.name_et).text.toString()
        // Create or update is decided by whether an area came in through startEdit, not by any
        // field of the area.
        if (editedArea == null) {
            observeSaved(viewModel.createDeviceArea(deviceId, area))
        } else {
            observeSaved(viewModel.reviewDeviceArea(deviceId, area))
        }
    }

    private fun <T> observeSaved(liveData: LiveData<CResult<T>>) {
        // Each call adds an observer to a new LiveData. Every result shows feedback, and only
        // success finishes the screen, starting the bind result first when bindResult is set.
        liveData.observe(this, Observer { result ->
            ResultFeedback.showResultStatus(result, contentContainer)
            if (result.isSuccess) {
                if (bindResult) {
                    DeviceBindResultActivity.start(this, showGuide)
                }
                finish()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled search, or one with no data, changes nothing.
        if (requestCode == DeviceAreaAddressSearchActivity.REQUEST_CODE_ADDRESS_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            val address = DeviceAreaAddressSearchActivity.parseAddressResult(data)
            // A place without coordinates updates only the address and leaves the centre where it
            // was.
            if (address.hasLatLng) {
                showPosition(address.latitude, address.longitude)
            }
            // Falls back to the place name when the result has no address. If both are empty,
            // showAddress shows the not-found text.
            showAddress(if (address.address.isNullOrEmpty()) address.name else address.address)
        }
    }

    companion object {
        private const val KEY_DEVICE_ID = "KEY_DEVICE_ID"
        private const val KEY_AREA_ENTITY = "KEY_AREA_ENTITY"
        private const val KEY_SHOW_GUIDE = "KEY_SHOW_GUIDE"
        private const val KEY_BIND_RESULT = "KEY_BIND_RESULT"

        // The first radius the radius popup offers.
        private const val DEFAULT_RADIUS = 50

        /**
         * Gives no area extra, so the screen creates a new area, and saving calls
         * createDeviceArea.
         */
        fun startCreate(activity: Activity, deviceId: Long) {
            val intent = Intent(activity, DeviceAreaEditActivity::class.java)
            intent.putExtra(KEY_DEVICE_ID, deviceId)
            activity.startActivity(intent)
        }

        /**
         * The area travels as a parcel. The screen edits what it reads back and saves it through
         * reviewDeviceArea.
         */
        fun startEdit(activity: Activity, deviceId: Long, area: DeviceAreaEntity) {
            val intent = Intent(activity, DeviceAreaEditActivity::class.java)
            intent.putExtra(KEY_DEVICE_ID, deviceId)
            intent.putExtra(KEY_AREA_ENTITY, area)
            activity.startActivity(intent)
        }

        /**
         * Creates the first area of a newly bound device; saving opens the bind result.
         */
        fun startForBindResult(activity: Activity, deviceId: Long, showGuide: Boolean) {
            val intent = Intent(activity, DeviceAreaEditActivity::class.java)
            intent.putExtra(KEY_DEVICE_ID, deviceId)
            intent.putExtra(KEY_SHOW_GUIDE, showGuide)
            // There is no area extra here, so this is always a new area.
            intent.putExtra(KEY_BIND_RESULT, true)
            activity.startActivity(intent)
        }
    }
}
