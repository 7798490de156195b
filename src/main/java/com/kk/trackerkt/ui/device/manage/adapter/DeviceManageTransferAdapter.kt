/*
 * Shows bound users as a single-choice list for picking a transfer target. A tap stores the tapped
 * position, reports it through selectionCallback and redraws every row, so convert marks only the
 * matching row's icon as selected.
 */
package com.kk.trackerkt.ui.device.manage.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceBindUserEntity

class DeviceManageTransferAdapter : BaseQuickAdapter<DeviceBindUserEntity, BaseViewHolder>(R.layout.item_device_manage_transfer) {

    var selectionCallback: ((Int) -> Unit)? = null
    /**
     * Starts at -1, so no row is selected until the first tap. Only the item click handler changes
     * it.
     */
    var selectedPosition: Int = -1
        private set

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                selectedPosition = position
                // The callback runs before the redraw and receives the same position that was just
                // stored.
                selectionCallback?.let { it(position) }
                notifyDataSetChanged()
            }
        })
    }

    override fun convert(helper: BaseViewHolder, item: DeviceBindUserEntity) {
        helper.setText(R.id.username_tv, item.accountName)
        val iconView: ImageView = helper.getView(R.id.icon_iv)
        iconView.isSelected = selectedPosition == helper.layoutPosition
    }

}
