/*
 * Shows devices as rows for choosing which ones should receive a copy of the area named
 * srcAreaName, and keeps the chosen device ids in selectedIdList. convert disables any row whose
 * area list is already at its limit or already contains that name, and shows a tip on it; every
 * other row gets a tinted select icon. One shared click listener finds the row through the holder
 * stored as a view tag, flips that device id in the list and reports the whole list through
 * selectionListener. selectedIds exposes the same list for reading.
 */
package com.kk.trackerkt.ui.device.area.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceAreaMasterEntity
import com.kk.trackerkt.ui.extensions.setUrl

class DeviceAreaCopyAdapter(
    private val localContext: Context,
    private val srcAreaName: String
) : BaseQuickAdapter<DeviceAreaMasterEntity, BaseViewHolder>(R.layout.list_item_device_copy) {

    // Toggles the device's selection and tints the state icon accordingly
    private val clickListener = View.OnClickListener { view ->
        val viewHolder = view.getTag(R.id.tag_key_view_holder) as BaseViewHolder
        val position = viewHolder.layoutPosition
        val item = getItem(position)

        val stateImageView = viewHolder.getView<ImageView>(R.id.state_iv)

        if (selectedIdList.contains(item.deviceId)) {
            selectedIdList.remove(item.deviceId)
            // Tints the drawable already shown in state_iv, which convert wrapped and mutated, so
            // only this row's icon changes colour.
            DrawableCompat.setTint(stateImageView.drawable, localContext.getColor(R.color.copyUnselected))
        } else {
            selectedIdList.add(item.deviceId)
            DrawableCompat.setTint(stateImageView.drawable, localContext.getColor(R.color.copySelected))
        }

        // The listener receives the live selectedIdList itself, so a reference it keeps also
        // reflects later toggles.
        selectionListener?.invoke(selectedIdList)
    }

    private val selectedIdList = arrayListOf<Long>()

    /**
     * Returns the same list instance typed as List, so callers see every later change but cannot
     * modify it through this type.
     */
    val selectedIds: List<Long>
        get() = selectedIdList

    var selectionListener: ((List<Long>) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: DeviceAreaMasterEntity) {
        // Stores the holder on the row so the shared clickListener can recover its position and
        // state icon.
        helper.itemView.setTag(R.id.tag_key_view_holder, helper)
        helper.itemView.setOnClickListener(clickListener)
        helper.getView<ImageView>(R.id.icon_iv).setUrl(item.wearer.wearerIcon, R.drawable.user_empty)
        helper.setText(R.id.name_tv, item.wearer.wearerName)
        helper.setText(R.id.device_no_tv, localContext.getString(R.string.device_no_labeled, item.deviceNo))

        // Example: with areaLimit 3, a device with three names in areaNameList is full, while one
        // with two names still has a free slot.
        val fullAreaCount = item.areaNameList.size >= item.areaLimit
        val hasArea = item.areaNameList.contains(srcAreaName)

        // Devices without free area slots or already holding the area cannot be chosen
        if (fullAreaCount || hasArea) {
            if (fullAreaCount) {
                helper.setText(R.id.tip_tv, R.string.title_tip_area_no)
            } else {
                helper.setText(R.id.tip_tv, R.string.title_tip_area_has)
            }
            // A disabled row does not deliver clicks, so full devices and devices that already
            // hold the area never enter the selection.
            helper.itemView.isEnabled = false
            helper.setBackgroundResource(R.id.item_container, R.drawable.copy_device_disabled_bg)
            helper.setGone(R.id.tip_container, false)
            helper.setVisible(R.id.state_iv, false)
        } else {
            helper.itemView.isEnabled = true
            helper.setBackgroundResource(R.id.item_container, R.drawable.copy_device_normal_bg)
            helper.setGone(R.id.tip_container, true)
            helper.setVisible(R.id.state_iv, true)
            val drawable = ContextCompat.getDrawable(localContext, R.drawable.ic_select)
            drawable?.let {
                // Wrapping and mutating gives this row its own drawable state, so the tint does
                // not spread to other users of ic_select. Recomputing the tint from selectedIdList
                // on every bind keeps recycled rows showing the right state.
                val wrapped = DrawableCompat.wrap(it).mutate()
                DrawableCompat.setTint(wrapped, localContext.getColor(if (selectedIdList.contains(item.deviceId)) R.color.copySelected else R.color.copyUnselected))
                helper.setImageDrawable(R.id.state_iv, wrapped)
            }
        }
    }
}
