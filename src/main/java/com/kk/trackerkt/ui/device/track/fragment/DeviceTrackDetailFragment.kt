/*
 * Shows the details of one device track event: a stay or drive icon, its time string and its
 * address, plus a navigation button that opens a map chooser at the event's coordinates. The
 * entity comes from the arguments bundle that newInstance fills, and it is read lazily on first
 * use. A geocoder is created in onCreate and destroyed in onDestroy. When the entity has no
 * address, onViewCreated shows a placeholder, asks the geocoder for a reverse lookup, and then
 * writes the result into both the entity and the address view.
 */
package com.kk.trackerkt.ui.device.track.fragment

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import app.log.debug
import app.view.setDebounceClickListener
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.GeocoderFactory
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.ui.common.base.BaseFragment
import com.kk.trackerkt.ui.common.helper.MapApiTracker
import com.kk.trackerkt.ui.device.status.MapNavigator

/**
 * 事件详情
 *
 */
class DeviceTrackDetailFragment : BaseFragment() {

    /**
     * Throws a NullPointerException if the arguments are missing, lack the key, or hold another
     * Parcelable type, so the fragment must be built through newInstance.
     */
    private val entity by lazy(LazyThreadSafetyMode.NONE) {
        (arguments?.getParcelable<Parcelable>(KEY_TRACK_ENTITY) as? DeviceTrackEntity)!!
    }

    /**
     * Created in onCreate, which runs before onViewCreated uses it, and released in onDestroy.
     */
    private var geocoder: Geocoder? = null

    override fun getLayoutResId() = R.layout.fragment_device_track_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        geocoder = GeocoderFactory.createGeocoder(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        geocoder?.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatTextView>(R.id.navigation_tv).setDebounceClickListener {
            (context as? FragmentActivity)?.let { activity ->
                MapNavigator.instance.showMapChooser(activity, entity.latitude, entity.longitude)
            }
        }

        // 判断事件类型
        if (entity.hasStayTime) {
            // An entity with hasStayTime set is shown as a stay; every other entity gets the drive
            // icon.
            requireView().findViewById<AppCompatImageView>(R.id.state_iv).setImageResource(R.mipmap.ic_stay)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.state_iv).setImageResource(R.mipmap.ic_drive)
        }

        // 时间字符串
        requireView().findViewById<AppCompatTextView>(R.id.time_tv).text = entity.getTimeString()

        // 地址
        if (!TextUtils.isEmpty(entity.address)) {
            requireView().findViewById<AppCompatTextView>(R.id.address_tv).text = entity.address
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.address_tv).text = getString(R.string.getting_address)

            geocoder?.reverseGeocode(entity.latitude, entity.longitude, object: Geocoder.GeocodeCallback {
                override fun onResult(result: GeocodeResult) {
                    val address: String? = if (result.isValid) {
                        debug("ReverseGeocodeResult, latitude = %f, longitude = %f, semanticAddress = %s", result.latitude, result.longitude, result.displayName.toString())
                        // Records whether the reverse lookup succeeded, so failures are counted as
                        // well as successes.
                        MapApiTracker.instance.setReverseGeocodeTracking(true)
                        result.displayName
                    } else {
                        debug("ReverseGeocodeResult, result failed")
                        MapApiTracker.instance.setReverseGeocodeTracking(false)
                        null
                    }

                    // A failed lookup stores an empty string, so a later onViewCreated on this
                    // same entity would show the placeholder and start another lookup.
                    entity.address = address ?: ""
                    // The fragment's view may already be gone when the result arrives
                    this@DeviceTrackDetailFragment.view?.findViewById<TextView>(R.id.address_tv)?.apply {
                        // Covers both a failed lookup (null) and a valid result whose display name
                        // is empty, and shows the unknown-address text for either.
                        if (address.isNullOrEmpty()) {
                            setText(R.string.addr_unknown)
                        } else {
                            text = address
                        }
                    }
                }
            })
        }
    }

    companion object {
        private const val KEY_TRACK_ENTITY = "KEY_TRACK_ENTITY"

        /**
         * Stores the entity under KEY_TRACK_ENTITY, which the lazy entity property reads back.
         */
        fun newInstance(entity: DeviceTrackEntity): DeviceTrackDetailFragment {
            val args = Bundle().also { it.putParcelable(KEY_TRACK_ENTITY, entity) }
            return DeviceTrackDetailFragment().also { it.arguments = args }
        }
    }
}
