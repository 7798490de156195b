/*
 * Binds one DeviceInfoEntity into an item_message row: an icon from cachedText or a default, the
 * title colored by isActive, the content, createTime formatted to the minute, and a divider hidden
 * on the last row.
 */
package com.kk.trackerkt.ui.message.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceInfoEntity
import com.kk.trackerkt.ui.extensions.isLastPosition
import com.kk.trackerkt.ui.extensions.setUrl
import app.device.probe.DateUtils2

class MessageAdapter : BaseQuickAdapter<DeviceInfoEntity, BaseViewHolder>(R.layout.item_message) {
    override fun convert(helper: BaseViewHolder, item: DeviceInfoEntity) {
        val icon = helper.getView<ImageView>(R.id.icon_iv)
        // An empty cachedText uses the local message icon. Otherwise cachedText goes to setUrl
        // together with wearer_avatar_default.
        if (item.cachedText.isEmpty()) {
            icon.setImageResource(R.mipmap.ic_message_default)
        } else {
            icon.setUrl(item.cachedText, R.mipmap.wearer_avatar_default)
        }
        helper.setText(R.id.title_tv, item.title)
        // isActive true takes the read color and false takes the unread color.
        if (item.isActive) {
            helper.setTextColor(R.id.title_tv, context.getColor(R.color.message_title_read))
        } else {
            helper.setTextColor(R.id.title_tv, context.getColor(R.color.message_title_unread))
        }
        helper.setText(R.id.content_tv, item.content)
        helper.setText(R.id.date_tv, DateUtils2.formatMillis(item.createTime, "yyyy-MM-dd HH:mm"))
        val divider = helper.getView<View>(R.id.divider)
        // Rows are recycled, so both branches are needed: a row that was last before must show its
        // divider again.
        if (isLastPosition(helper.layoutPosition)) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
    }
}
