/*
 * Binds WiFi entries to the same row layout as DeviceWlanListAdapter, but hides the connect action
 * and leaves only the name and remove. A remove tap reads the row position from the view tag set
 * in convert, looks up that item and passes both to removeListener; with no listener set, the tap
 * does nothing.
 */
package com.kk.trackerkt.ui.device.wlan.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.DeviceWifiEntity

/**
 * 设备WiFi列表
 */
class DeviceWlanListAdapter2 : BaseQuickAdapter<DeviceWifiEntity, BaseViewHolder>(R.layout.item_device_wlan_list) {

    var removeListener: ((wifi: DeviceWifiEntity, position: Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: DeviceWifiEntity) {
        helper.setText(R.id.wifi_name_tv, item.name)
        helper.getView<View>(R.id.connect_tv).visibility = View.GONE
        helper.getView<View>(R.id.remove_tv).apply {
            setTag(R.id.tag_key_position, helper.layoutPosition)
            this.setOnClickListener(removeClickListener)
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
