/*
 * Shows pending bind requests as rows with the requesting user's name, the requested device and
 * agree and refuse buttons. convert tags both buttons with the row's layout position and attaches
 * one listener per button kind, which every row shares. On click the listener reads the tag back,
 * fetches the item with getItem and passes item and position to agreeCallback or refuseCallback.
 * While a callback is null, its clicks are ignored.
 */
package com.kk.trackerkt.ui.device.manage.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.MessageApplyBindEntity
import com.kk.trackerkt.ui.extensions.isLastPosition

class DeviceManageApplyAdapter : BaseQuickAdapter<MessageApplyBindEntity, BaseViewHolder>(R.layout.item_device_manage_apply) {

    /**
     * Optional hooks set by the screen; each receives the tapped request and its adapter position.
     */
    var agreeCallback: ((MessageApplyBindEntity, Int) -> Unit)? = null
    var refuseCallback: ((MessageApplyBindEntity, Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: MessageApplyBindEntity) {
        val position: Int = helper.layoutPosition
        helper.setText(R.id.user_name_tv, item.userName)
        helper.setText(R.id.apply_device_tv, context.getString(R.string.manage_apply_device, item.deviceName))
        val agreeView = helper.getView<View>(R.id.agree_tv)
        // The tag is the only way the shared listener learns which row was tapped, so it must be
        // refreshed on every bind as rows are recycled.
        agreeView.setTag(R.id.tag_key_position, position)
        agreeView.setOnClickListener(agreeClickListener)
        val refuseView = helper.getView<View>(R.id.refuse_tv)
        refuseView.setTag(R.id.tag_key_position, position)
        refuseView.setOnClickListener(refuseClickListener)
        val dividerView = helper.getView<View>(R.id.divider)
        // Hides the divider for the row isLastPosition reports as last, so no line trails the
        // list.
        if (isLastPosition(position)) {
            dividerView.visibility = View.GONE
        } else {
            dividerView.visibility = View.VISIBLE
        }
    }

    private val agreeClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            val cb = agreeCallback
            if (cb != null) {
                val position: Int = v.getTag(R.id.tag_key_position) as Int
                cb(getItem(position), position)
            }
        }
    }

    private val refuseClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            val cb = refuseCallback
            if (cb != null) {
                val position: Int = v.getTag(R.id.tag_key_position) as Int
                cb(getItem(position), position)
            }
        }
    }
}
