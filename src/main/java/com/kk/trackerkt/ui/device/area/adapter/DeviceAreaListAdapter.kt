/*
 * Lists device areas with their name, address and radius. When editable is true, it also handles
 * row clicks and shows an enable switch on each row. Row clicks pass the entity and its position
 * to itemClickListener. A touch listener on each switch container finds the row through the holder
 * stored as a tag in convert. On touch down it asks switchListener whether the switch may change.
 * When editable is false, the switch container is hidden and no item click handler is registered.
 */
package com.kk.trackerkt.ui.device.area.adapter

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity

class DeviceAreaListAdapter(private val editable: Boolean) : BaseQuickAdapter<DeviceAreaEntity, BaseViewHolder>(R.layout.list_item_area) {
    interface OnSwitchTouchListener {
        /**
         * isChecked is the opposite of the switch's current state, that is, the value the switch
         * would move to.
         */
        fun onSwitchTouch(entity: DeviceAreaEntity, position: Int, switchView: SwitchCompat, isChecked: Boolean): Boolean
    }

    var itemClickListener: ((DeviceAreaEntity,Int)-> Unit)? = null

    var switchListener: OnSwitchTouchListener? = null

    /**
     * The item click handler is registered only in editable mode, so itemClickListener is never
     * invoked for a read-only list.
     */
    init {
        if (editable) {
            setOnItemClickListener { _, _, position ->
                val entity = getItem(position)
                this.itemClickListener?.invoke(entity,position)
            }
        }
    }

    // On touch down the listener decides whether the switch may change; returning true consumes the touch
    @SuppressLint("ClickableViewAccessibility")
    private val switchTouchListener = View.OnTouchListener { v: View, event: MotionEvent ->
        if (event.action == MotionEvent.ACTION_DOWN) {
            val listener = switchListener
            if (listener != null) {
                val viewHolder = v.getTag(R.id.tag_key_view_holder) as BaseViewHolder
                val position: Int = viewHolder.layoutPosition
                val item: DeviceAreaEntity = getItem(position)
                val switchView: SwitchCompat = viewHolder.getView(R.id.switch_view)
                return@OnTouchListener listener.onSwitchTouch(item, position, switchView, !switchView.isChecked)
            }
        }
        // Any other action, or a missing switchListener, returns false and leaves the touch
        // unconsumed.
        false
    }

    override fun convert(helper: BaseViewHolder, item: DeviceAreaEntity) {
        helper.setText(R.id.name_tv, item.displayName)
        helper.setText(R.id.address_tv, item.address)
        helper.setText(R.id.radius_tv, context.getString(R.string.area_radius, item.radius))

        val switchContainer = helper.getView<ViewGroup>(R.id.switch_container)
        if (editable) {
            switchContainer.visibility = View.VISIBLE
            switchContainer.setOnTouchListener(switchTouchListener)
            switchContainer.setTag(R.id.tag_key_view_holder, helper)

            val switchView: SwitchCompat = helper.getView(R.id.switch_view)
            // The checked state is reset from item.isEnabled on every bind, so a recycled row
            // shows this item's state.
            switchView.isChecked = item.isEnabled
        } else {
            switchContainer.visibility = View.GONE
        }
    }

}
