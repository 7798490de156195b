/*
 * Binds each order history row: the device icon with a default avatar resource, the device name,
 * the creation time formatted from milliseconds, and the money value. The divider below a row is
 * hidden only at the last position and set visible everywhere else, because a recycled row view
 * can still carry the hidden state from an earlier bind.
 */
package com.kk.trackerkt.ui.mine.chargehistory.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.ui.extensions.isLastPosition
import com.kk.trackerkt.ui.extensions.setUrl
import app.device.probe.DateUtils2

class ChargeHistoryAdapter : BaseQuickAdapter<OrderHistoryEntity.OrderHistoryItem, BaseViewHolder>(R.layout.item_charge_history) {
    override fun convert(helper: BaseViewHolder, item: OrderHistoryEntity.OrderHistoryItem) {
        helper.getView<ImageView>(R.id.wearer_icon_iv).setUrl(item.deviceIcon, R.mipmap.wearer_avatar_default)
        helper.setText(R.id.wearer_name_tv, item.deviceName)
        helper.setText(R.id.time_tv, DateUtils2.formatMillis(item.createTime, "yyyy-MM-dd HH:mm:ss"))
        helper.setText(R.id.fee_tv, item.money)

        // Hide the divider under the last item
        val v = helper.getView<View>(R.id.divider)
        if (isLastPosition(helper.layoutPosition)) v.visibility = View.GONE
        else v.visibility = View.VISIBLE
    }
}
