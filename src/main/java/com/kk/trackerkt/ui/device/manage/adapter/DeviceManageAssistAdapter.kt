/*
 * Lists the users bound to a device, each row showing the account name, the wearer name and an
 * unbind button. convert tags the button with the layout position, and one shared listener uses
 * that tag to look up the item and pass it, with its position, to unbindCallback. Nothing happens
 * on click while the callback is unset.
 */
package com.kk.trackerkt.ui.device.manage.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.DeviceBindUserEntity
import com.kk.trackerkt.ui.extensions.isLastPosition

class DeviceManageAssistAdapter : BaseQuickAdapter<DeviceBindUserEntity, BaseViewHolder>(R.layout.item_device_manage_device) {

    var unbindCallback: ((DeviceBindUserEntity, Int) -> Unit)? = null

    private val unbindClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            unbindCallback?.let { cb ->
                val position = v.getTag(R.id.tag_key_position) as Int
                cb(getItem(position), position)
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: DeviceBindUserEntity) {
        helper.setText(R.id.name_tv, item.accountName)
        helper.setText(R.id.device_no_tv, context.getString(R.string.manage_assist_wearer, item.wearerName))
        val unbindView = helper.getView<View>(R.id.unbind_tv)
        // Rebinding a recycled view overwrites the tag, so the tag always matches the data
        // currently shown.
        unbindView.setTag(R.id.tag_key_position, helper.layoutPosition)
        unbindView.setOnClickListener(unbindClickListener)
        val dividerView = helper.getView<View>(R.id.divider)
        if (isLastPosition(helper.layoutPosition)) {
            dividerView.visibility = View.GONE
        } else {
            dividerView.visibility = View.VISIBLE
        }
    }
}
