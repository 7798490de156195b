/*
 * Hosts a single-device view and a multiple-device view, and shows at most one of them depending
 * on how many entities setEntities receives. One geocoder is created with this view and handed to
 * both children during init, so they share it, and destroyGeocoder releases it. Each listener
 * property forwards to both children. The multiple view's two-argument callback is adapted by
 * dropping its second argument.
 */
package com.kk.trackerkt.ui.map.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import com.kk.trackerkt.R.id as ViewIds
import com.kk.tracker.mapsdk.geocode.GeocoderFactory
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceEntity

class MapDeviceDetailView @JvmOverloads constructor(context:Context, attrs:AttributeSet? = null, @AttrRes defStyleAttr:Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Initialised before the init block runs, since property initialisers and init blocks execute
     * in declaration order, so bindGeocoder can hand it to the children.
     */
    private val geocoder = GeocoderFactory.createGeocoder(context)
    var onClickChargeListener:((DeviceEntity?)->Unit)? = null
        set(value){
            field = value
            findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).onClickChargeListener = field
            findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).onClickChargeListener = {entity:DeviceEntity, _:Int ->
                onClickChargeListener?.invoke(entity)
            }
        }

    var onClickAreaListener:((DeviceEntity?)->Unit)? = null
        set(value){
            field = value
            findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).onClickAreaListener = field
            findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).onClickAreaListener = {entity, _ ->
                onClickAreaListener?.invoke(entity)
            }
        }

    var onClickNavigationListener:((DeviceEntity?)->Unit)? = null
        set(value){
            field = value
            findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).onClickNavigationListener = field
            findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).onClickNavigationListener = {entity, _ ->
                onClickNavigationListener?.invoke(entity)
            }
        }
    init {
        initView(context)
        bindGeocoder()
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.sub_map_device_detail_view, this)
        val layoutParams: ViewGroup.LayoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams)
        // Being clickable makes this panel consume taps that land on it, so they do not reach
        // views underneath.
        isClickable = true
        isFocusable = true
        isFocusableInTouchMode = true
    }

    private fun bindGeocoder() {
        findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).setGeocoder(geocoder)
        findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).setGeocoder(geocoder)
    }

    /**
     * Releases the geocoder shared by both children; they still hold their reference to it
     * afterwards.
     */
    fun destroyGeocoder() {
        geocoder.destroy()
    }

    val isVisibleState:Boolean
        get() = visibility == View.VISIBLE

    /**
     * The unused child is set to GONE each time, so switching between one and several devices
     * never leaves both visible. An empty list hides only this view and leaves the children as
     * they were.
     */
    fun setEntities(entityList:List<DeviceEntity>){
        if (entityList.isEmpty()) {
            visibility = View.GONE
        } else if (entityList.size == 1) {
            visibility = View.VISIBLE
            findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).visibility = View.GONE
            findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).visibility = View.VISIBLE
            findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).setData(entityList[0])
        } else {
            visibility = View.VISIBLE
            findViewById<MapDeviceDetailSingleView>(ViewIds.device_detail_view_single).visibility = View.GONE
            findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).visibility = View.VISIBLE
            findViewById<MapDeviceDetailMultipleView>(ViewIds.device_detail_view_multiple).setData(entityList)
        }
    }

    fun setVisible(visible:Boolean) {
        visibility = if (visible) View.VISIBLE else View.GONE
    }


}
