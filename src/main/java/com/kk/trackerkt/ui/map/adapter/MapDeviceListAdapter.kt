package com.kk.trackerkt.ui.map.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.extensions.setUrl
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Shows only the wearer avatar, with default_wearer_icon passed as the fallback image.
 */
class MapDeviceListAdapter : BaseQuickAdapter<DeviceEntity, BaseViewHolder>(R.layout.item_map_device_snap) {

    override fun convert(helper: BaseViewHolder, item: DeviceEntity) {
        // icon
        val iconIv = helper.getView<CircleImageView>(R.id.icon_iv)
        val wearer = item.wearerDetail
        iconIv.setUrl(wearer?.wearerIcon, R.drawable.default_wearer_icon)

        // 设置圆形图片的圈颜色
        if (item.isStatusOverride) {
            // 设备状态覆盖
            iconIv.borderColor = context.getColor(R.color.color_device_list_snap_override)
        } else {
            // 默认情况
            iconIv.borderColor = context.getColor(R.color.color_device_list_snap_default)
        }
    }
}
