/*
 * Renders one device's details into an inflated layout. It shows the wearer name, then either an
 * arrears panel with a charge button or a normal panel with power, safe-area range, state, and
 * area and navigation buttons. The address comes from the entity's stored address. When that is
 * empty and the device is at its current location, the address comes from an asynchronous reverse
 * geocode whose result is written back onto the entity. A geocoder must be supplied through
 * setGeocoder before setData, which otherwise throws. Button taps go to the three nullable
 * listener properties together with the bound entity.
 */
package com.kk.trackerkt.ui.map.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import app.log.debug
import com.kk.trackerkt.R.id as ViewIds
import app.view.setDebounceClickListener
import com.kk.framework.core.ui.view.RoundedTextView
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.common.helper.MapApiTracker
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import java.util.Locale

class MapDeviceDetailSingleView @JvmOverloads constructor(context:Context, attrs:AttributeSet? = null, @AttrRes defStyleAttr:Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var geocoder:Geocoder? = null
    /**
     * Most recently bound entity. The geocode callback compares against it by identity, so a late
     * result for an earlier device does not overwrite the address of the one now shown.
     */
    private var boundEntity:DeviceEntity? = null
    /**
     * Each listener is read when the button is tapped, not when it is bound, so it can be assigned
     * before or after setData.
     */
    var onClickChargeListener:((DeviceEntity)->Unit)? = null
    var onClickAreaListener:((DeviceEntity)->Unit)? = null
    var onClickNavigationListener:((DeviceEntity)->Unit)? = null

    init{
        initView(context)
    }

    private fun initView(context:Context){
        inflate(context, R.layout.sub_map_device_detail_view_single, this)
        val layoutParams =  LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams)
        orientation = VERTICAL
    }

    fun setGeocoder(geocoder:Geocoder){
        this.geocoder = geocoder
    }

    private fun setAddress(address:String?){
        // Both null and an empty string fall back to the unknown-address text, which is also what
        // a failed geocode ends up showing.
        if (TextUtils.isEmpty(address)) {
            findViewById<AppCompatTextView>(ViewIds.address_tv).setText(R.string.map_search_address_unknow)
        } else {
            findViewById<AppCompatTextView>(ViewIds.address_tv).setText(address)
        }
    }

    private fun showAddressPending(){
        findViewById<AppCompatTextView>(ViewIds.address_tv).setText(R.string.map_device_address_pending)
    }

    private fun showAddressArrears(){
        findViewById<AppCompatTextView>(ViewIds.address_tv).setText(R.string.map_device_address_arrears)
    }

    /**
     * Both containers are toggled on every call because the same view is rebound for different
     * devices; only the panel matching isArrears stays visible.
     */
    private fun bindEntity(entity:DeviceEntity){
        boundEntity = entity
        findViewById<TextView>(ViewIds.name_tv).text = entity.wearerEntity?.wearerName
        if (entity.isArrears) {
            findViewById<Group>(ViewIds.normal_container).visibility = View.GONE
            findViewById<Group>(ViewIds.arrears_container).visibility = View.VISIBLE
            // Click handlers are replaced on each bind, so the lambda captures this call's entity
            // and a tap always reports the device currently shown.
            findViewById<RoundedTextView>(ViewIds.charge_tv).setDebounceClickListener {
                onClickChargeListener?.invoke(entity)
            }
        } else {
            findViewById<Group>(ViewIds.arrears_container).visibility = View.GONE
            findViewById<Group>(ViewIds.normal_container).visibility = View.VISIBLE
            // Dormant takes priority over the power checks; the remaining branches are tried in
            // order, green first, then yellow, with red as the fallback, according to what
            // DisplayFormatter reports for devicePower.
            if (entity.isDormant) {
                findViewById<AppCompatImageView>(ViewIds.power_iv).setImageResource(R.drawable.ic_map_device_status_power_dormant)
                findViewById<AppCompatTextView>(ViewIds.power_tv).setTextColor(context.getColor(R.color.color_504D65))
            } else if (DisplayFormatter.isWithinLimit(entity.devicePower)) {
                findViewById<AppCompatImageView>(ViewIds.power_iv).setImageResource(R.drawable.ic_map_device_status_power_green)
                findViewById<AppCompatTextView>(ViewIds.power_tv).setTextColor(context.getColor(R.color.color_4BD864))
            } else if (DisplayFormatter.isBetweenLimits(entity.devicePower)) {
                findViewById<AppCompatImageView>(ViewIds.power_iv).setImageResource(R.drawable.ic_map_device_status_power_yellow)
                findViewById<AppCompatTextView>(ViewIds.power_tv).setTextColor(context.getColor(R.color.color_CB8A03))
            } else {
                findViewById<AppCompatImageView>(ViewIds.power_iv).setImageResource(R.drawable.ic_map_device_status_power_red)
                findViewById<AppCompatTextView>(ViewIds.power_tv).setTextColor(context.getColor(R.color.color_CB8A03))
            }
            // A dormant device shows the unknown-power text unless its battery is full. Otherwise
            // the value gets a literal percent sign, so a devicePower of 80 reads "80%".
            if (entity.isDormant && !entity.isBatteryFull) {
                findViewById<AppCompatTextView>(ViewIds.power_tv).setText(R.string.map_device_power_unknow)
            } else {
                findViewById<TextView>(ViewIds.power_tv).text = String.format(Locale.US, "%s%%", entity.devicePower)
            }
            // Colours are reset before the checks because the beyond-safety-zone branch switches
            // them to the warning colour, and a later bind for another device would otherwise keep
            // it.
            findViewById<AppCompatTextView>(ViewIds.range_tv).setTextColor(context.getColor(R.color.color_1D1D1D))
            findViewById<AppCompatTextView>(ViewIds.range_hint_tv).setTextColor(context.getColor(R.color.color_1D1D1D))
            // An empty safe area is checked first, so a device with no safe area never gets the
            // warning colour even if isBeyondSafetyZone is set.
            if (entity.isSafeAreaEmpty) {
                findViewById<AppCompatTextView>(ViewIds.range_tv).setText(R.string.map_device_range_unknow)
            } else if (entity.isBeyondSafetyZone) {
                findViewById<AppCompatTextView>(ViewIds.range_tv).setText(R.string.map_device_safe_area_range_unknow)
                findViewById<AppCompatTextView>(ViewIds.range_tv).setTextColor(context.getColor(R.color.color_FF5C2A))
                findViewById<AppCompatTextView>(ViewIds.range_hint_tv).setTextColor(context.getColor(R.color.color_FF5C2A))
            } else {
                findViewById<AppCompatTextView>(ViewIds.range_tv).setText(R.string.map_device_range_safety)
            }
            findViewById<AppCompatTextView>(ViewIds.state_tv).setText(DisplayFormatter.getDeviceStateText(entity))
            findViewById<RoundedTextView>(ViewIds.area_tv).setDebounceClickListener {
                onClickAreaListener?.invoke(entity)
            }
            findViewById<RoundedTextView>(ViewIds.navigation_tv).setDebounceClickListener {
                onClickNavigationListener?.invoke(entity)
            }
        }
        if (entity.isArrears) {
            showAddressArrears()
        } else if (TextUtils.isEmpty(entity.locationAddress)) {
            if (entity.isAtCurrentLocation) {
                showAddressPending()
                // Relies on currentLocation being non-null whenever isAtCurrentLocation is true,
                // and on geocoder having been set, which setData checks.
                val latitude = entity.currentLocation!!.latitude
                val longitude = entity.currentLocation!!.longitude
                geocoder!!.reverseGeocode(latitude, longitude, object : Geocoder.GeocodeCallback {
                    override fun onResult(result:GeocodeResult) {
                        // The address stays null on an invalid result. Storing it leaves the
                        // entity without an address, so the next bind starts another geocode.
                        var address:String? = null
                        if (result.isValid) {
                            address = result.formattedAddress
                            debug("ReverseGeocodeResult, latitude = %f, longitude = %f, address = %s", result.latitude, result.longitude, address.toString())
                            MapApiTracker.setReverseGeocodeTracking(true)
                        } else {
                            debug("ReverseGeocodeResult, result failed")
                            MapApiTracker.setReverseGeocodeTracking(false)
                        }
                        // Keep the resolved address on the entity for later binds
                        entity.locationAddress = address
                        if (boundEntity === entity) setAddress(address)
                    }
                })
            } else {
                setAddress(null)
            }
        } else {
            setAddress(entity.locationAddress)
        }
    }

    fun setData(entity:DeviceEntity){
        // Checked on every call, so a missing geocoder fails here with a clear message rather than
        // only at the geocode step, which some entities never reach.
        if (geocoder == null)
            throw NullPointerException("Geocoder is null, please call setGeocoder() first")
        bindEntity(entity)
    }
}
