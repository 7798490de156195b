/*
 * Lists the wearers of other devices in a popup, showing each one's avatar and name and hiding the
 * divider on the last row. Callers fill it through setDataExcludingDevice, which drops one device
 * by its number. The owner sets itemClickCallback, and a tap on a row passes that row's entity to
 * it.
 */
package com.kk.trackerkt.ui.device.traffic.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.extensions.isLastPosition
import com.kk.trackerkt.ui.extensions.setUrl

class DeviceTrafficPopupAdapter : BaseQuickAdapter<DeviceEntity, BaseViewHolder>(R.layout.item_device_traffic_popup) {

    /**
     * Null means taps are ignored. It is read at tap time, so it can be set before or after data
     * is loaded.
     */
    var itemClickCallback: ((DeviceEntity) -> Unit)? = null

    init {
        super.setOnItemClickListener { _, _, position ->
            itemClickCallback?.also { it(getItem(position)) }
        }
    }

    override fun convert(helper: BaseViewHolder, item: DeviceEntity) {
        helper.getView<ImageView>(R.id.icon_iv).setUrl(item.wearerEntity?.wearerIcon, R.mipmap.wearer_avatar_default)
        helper.setText(R.id.name_tv, item.wearerEntity?.wearerName)

        // Hide divider of last item
        val dividerView = helper.getView<View>(R.id.divider)
        // The divider is set to GONE or VISIBLE on every bind because view holders are reused, and
        // a recycled last row would otherwise keep a hidden divider.
        if (isLastPosition(helper.layoutPosition)) {
            dividerView.visibility = View.GONE
        } else {
            dividerView.visibility = View.VISIBLE
        }
    }

    /**
     * For example, devices A, B and C with deviceNoToFilter B leave A and C. If nothing matches,
     * the full list is shown. A mutable copy is handed to setNewData, which replaces the adapter's
     * data.
     */
    fun setDataExcludingDevice(entityList: List<DeviceEntity>, deviceNoToFilter: String) {
        val filtered = entityList.filter {
            it.deviceNo != deviceNoToFilter
        }.toMutableList()
        setNewData(filtered)
    }
}
