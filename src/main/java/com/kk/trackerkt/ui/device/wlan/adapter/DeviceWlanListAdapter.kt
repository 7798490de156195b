/*
 * Binds WiFi entries to rows that each have a name, a connect action and a remove action, and
 * sends taps to connectListener or removeListener with the item and its position. updateWifiList
 * stores the connected network and replaces the data, and convert then disables connect on the row
 * whose bssid matches it. Each action has one shared listener, which reads the row position from a
 * view tag written at bind time.
 */
package com.kk.trackerkt.ui.device.wlan.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.DeviceWifiEntity
import com.kk.trackerkt.data.model.WifiEntity

/**
 * 设备WiFi列表
 */
class DeviceWlanListAdapter : BaseQuickAdapter<DeviceWifiEntity, BaseViewHolder>(R.layout.item_device_wlan_list) {

    /**
     * Set only by updateWifiList; while it is null, every connect action stays enabled.
     */
    private var connectedWifi: WifiEntity? = null

    var connectListener: ((wifi: DeviceWifiEntity, position: Int) -> Unit)? = null
    var removeListener: ((wifi: DeviceWifiEntity, position: Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: DeviceWifiEntity) {
        helper.setText(R.id.wifi_name_tv, item.name)
        val connectTv = helper.getView<View>(R.id.connect_tv).apply {
            setTag(R.id.tag_key_position, helper.layoutPosition)
            this.setOnClickListener(connectClickListener)
            // Reset first because row views are reused: with connected bssid A, the row for A is
            // disabled, and when that view is later bound to B it is enabled again.
            isEnabled = true
        }
        if (connectedWifi != null) connectTv.isEnabled = connectedWifi!!.bssid != item.bssid
        helper.getView<View>(R.id.remove_tv).apply {
            setTag(R.id.tag_key_position, helper.layoutPosition)
            this.setOnClickListener(removeClickListener)
        }
    }

    fun updateWifiList(homeWifiList: List<DeviceWifiEntity>, connectedWifi: WifiEntity?) {
        this.connectedWifi = connectedWifi
        setNewData(homeWifiList.toMutableList())
    }

    private val connectClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            (v.getTag(R.id.tag_key_position) as Int).let { position ->
                connectListener?.invoke(getItem(position), position)
            }
        }
    }
    private val removeClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            (v.getTag(R.id.tag_key_position) as Int).let { position ->
                removeListener?.invoke(getItem(position), position)
            }
        }
    }
}
