/*
 * A vertical LinearLayout that lists several devices through MapDeviceDetailMultipleAdapter and
 * shows one shared address line above or beside them. The three click properties delegate straight
 * to the adapter's callbacks. setGeocoder must be called before setData, which throws otherwise.
 * setData hides the view for an empty list and shows a fixed text when every device is in arrears.
 * Otherwise it shows the first device's address, reverse-geocoding that device's current location
 * when the address is missing. A counter bumped on each bind keeps late geocode results from
 * overwriting text belonging to a newer bind.
 */
package com.kk.trackerkt.ui.map.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.log.debug
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.recyclerview.BoundedRecyclerView
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.common.helper.MapApiTracker
import com.kk.trackerkt.ui.map.adapter.MapDeviceDetailMultipleAdapter

/**
 * 显示多个设备的信息
 */
class MapDeviceDetailMultipleView @JvmOverloads constructor(context: Context,
                                                            attrs: AttributeSet? = null,
                                                            @AttrRes defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val adapter = MapDeviceDetailMultipleAdapter()

    /**
     * These properties have no storage of their own. They read and write the adapter's fields, so
     * callbacks can be set before or after data arrives.
     */
    var onClickChargeListener: ((item: DeviceEntity, position: Int) -> Unit)?
        get() = adapter.chargeListener
        set(value) {
            adapter.chargeListener = value
        }

    var onClickAreaListener: ((item: DeviceEntity, position: Int) -> Unit)?
        get() = adapter.areaListener
        set(value) {
            adapter.areaListener = value
        }

    var onClickNavigationListener: ((item: DeviceEntity, position: Int) -> Unit)?
        get() = adapter.navigationListener
        set(value) {
            adapter.navigationListener = value
        }

    init {
        // Inflation must come first, because setupRecyclerView looks up recycler_view inside the
        // inflated layout.
        initView(context)
        setupRecyclerView(context)
    }

    private fun initView(context: Context) {
        View.inflate(context, R.layout.view_map_device_detail_multiple, this)

        // 设置宽高
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // 设置垂直布局
        orientation = VERTICAL
    }

    private fun setupRecyclerView(context: Context) {
        findViewById<BoundedRecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(context)
            // The qualified this is needed because inside apply a plain adapter would mean the
            // RecyclerView's own property.
            adapter = this@MapDeviceDetailMultipleView.adapter
        }
    }

    private fun showAddress(address: CharSequence?) {
        // Both a null and an empty address fall through to the no_address text.
        if (address != null && address.isNotEmpty()) {
            val addressTv = findViewById<TextView>(R.id.address_tv)
            addressTv.text = address
        } else {
            findViewById<AppCompatTextView>(R.id.address_tv).setText(R.string.no_address)
        }
    }

    private fun showLocatingAddress() {
        findViewById<AppCompatTextView>(R.id.address_tv).setText(R.string.querying_address)
    }

    private fun showNoAddress() {
        findViewById<AppCompatTextView>(R.id.address_tv).setText(R.string.no_address_new)
    }

    private fun bindDevices(devices: List<DeviceEntity>) {
        // The token is captured before any async work. For example, bind A gets token 1 and bind B
        // raises bindToken to 2. When A's geocode result later arrives, 1 != 2, so A's address is
        // not shown.
        val token = ++bindToken
        // Data is replaced before the empty check, so an empty list also clears any previous rows.
        adapter.setNewData(devices.toMutableList())

        if (devices.isEmpty()) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // 是否全部欠费
        val allArrears = devices.all { it.isArrears }
        if (allArrears) {
            // 全部欠费
            showNoAddress()
        } else {
            // 地址
            val first = devices[0]
            // Only the first device's address is shown for the whole group.
            val address = first.locationAddress
            if (address.isNullOrEmpty()) {
                // Reverse geocoding runs only when the address is missing and isAtCurrentLocation
                // is true. Any other missing address shows no_address.
                if (first.isAtCurrentLocation) {
                    showLocatingAddress()
                    val latLng = first.currentLocation!!
                    geocoder!!.reverseGeocode(latLng.latitude, latLng.longitude, object : Geocoder.GeocodeCallback {
                        override fun onResult(result: GeocodeResult) {
                            val addr: String?
                            if (result.isValid) {
                                addr = result.formattedAddress
                                debug("ReverseGeocodeResult, latitude = %f, longitude = %f, address = %s",
                                        result.latitude, result.longitude, addr.toString())
                                // The tracker records whether each reverse-geocode attempt
                                // succeeded or failed.
                                MapApiTracker.setReverseGeocodeTracking(true)
                            } else {
                                addr = null
                                debug("ReverseGeocodeResult, result failed")
                                MapApiTracker.setReverseGeocodeTracking(false)
                            }

                            // 替换地址为反查数据
                            first.locationAddress = addr
                            // The entity's address is overwritten even when this bind is stale,
                            // and even with null on failure. A later bind of the same entity with
                            // a found address then shows it directly, with no new lookup.
                            if (token == bindToken) showAddress(addr)
                        }
                    })
                } else {
                    showAddress(null)
                }
            } else {
                showAddress(first.locationAddress)
            }
        }
    }

    /**
     * 使用之前请先调用 [setGeocoder] 方法
     */
    fun setData(entityList: List<DeviceEntity>) {
        // The check runs before any binding, so a missing geocoder throws even for lists that
        // would never need reverse geocoding.
        if (null == geocoder) {
            throw NullPointerException("Geocoder is null, please call setGeocoder() first")
        }
        bindDevices(entityList)
    }

    private var geocoder: Geocoder? = null

    /**
     * Incremented on every bind. Geocode callbacks compare it with their captured token.
     */
    private var bindToken = 0

    /**
     * 设置地址反查接口
     */
    fun setGeocoder(geocoder: Geocoder) {
        // Replaces any earlier geocoder. Only lookups started after this call use the new one.
        this@MapDeviceDetailMultipleView.geocoder = geocoder
    }
}
