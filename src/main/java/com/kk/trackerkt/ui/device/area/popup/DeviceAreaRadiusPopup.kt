/*
 * Shows a dimmed popup, full width and as tall as its content, that lets the user pick a radius.
 * The adapter supplies the list's layout manager and reports each pick, which the popup forwards
 * to onRadiusSelected; setRadius passes the current value to the adapter.
 */
package com.kk.trackerkt.ui.device.area.popup

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.ui.device.area.adapter.DeviceAreaRadiusAdapter
import app.ui.popup.DimmedPopupWindow

/**
 * 设备电子围栏的Radius设置弹出框，内容只有一个RecyclerView
 */
class DeviceAreaRadiusPopup(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DimmedPopupWindow(context, attrs, defStyleAttr) {
    private lateinit var radiusAdapter: DeviceAreaRadiusAdapter

    /**
     * Null until the owner assigns it; picks made before then are dropped by the null-safe invoke.
     */
    var onRadiusSelected: ((radius: Int) -> Unit)? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.popup_device_area_radius, null)
        setupRecyclerView(view)
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    private fun setupRecyclerView(view: View) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        radiusAdapter = DeviceAreaRadiusAdapter(recyclerView)
        // The lambda reads onRadiusSelected at each pick, so assigning it after construction still
        // takes effect.
        radiusAdapter.radiusListener = { radius ->
            onRadiusSelected?.invoke(radius)
        }
        recyclerView.layoutManager = radiusAdapter.layoutManager
        recyclerView.adapter = radiusAdapter
    }

    /**
     * radiusAdapter is set by the init block, so this can be called straight after construction.
     */
    fun setRadius(radius: Int) {
        radiusAdapter.setRadius(radius)
    }
}
