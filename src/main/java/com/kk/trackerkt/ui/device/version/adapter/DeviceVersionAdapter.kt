package com.kk.trackerkt.ui.device.version.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceVersionEntity
import com.kk.trackerkt.ui.extensions.isLastPosition
import com.kk.trackerkt.ui.extensions.setUrl

/**
 * Each row shows the wearer's icon, name and version state. Up-to-date rows show the current
 * version in the secondary colour with no arrow; other rows show an accent-coloured prompt with
 * the arrow.
 */
class DeviceVersionAdapter : BaseQuickAdapter<DeviceVersionEntity, BaseViewHolder>(R.layout.item_device_version) {
    override fun convert(helper: BaseViewHolder, item: DeviceVersionEntity) {
        helper.getView<ImageView>(R.id.icon_iv).setUrl(item.wearerIcon, R.drawable.ic_default_avatar)
        helper.setText(R.id.name_tv, item.wearerName)
        if (item.isUpToDate) {
            helper.setText(R.id.version_tv, context.getString(R.string.pattern_current_version, item.nowVersion))
            helper.setTextColor(R.id.version_tv, context.getColor(R.color.text_secondary))
            helper.setVisible(R.id.arrow_iv, false)
        } else {
            helper.setText(R.id.version_tv, R.string.not_latest_version)
            helper.setTextColor(R.id.version_tv, context.getColor(R.color.colorAccent))
            helper.setVisible(R.id.arrow_iv, true)
        }
        val divider = helper.getView<View>(R.id.divider)
        // Only the last row hides its divider. Both branches set visibility because row views are
        // reused.
        if (isLastPosition(helper.layoutPosition)) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
    }
}
