/*
 * Shows order plans as a single-choice list: each row shows the plan time and price, a checkbox
 * image that is checked only when the row's layout position equals mSelectedPosition, and a
 * divider hidden on the last row. A click moves the selection and redraws both the old and the new
 * row. Loading new data resets the selection to the first row, so selectedPosition reads 0 even
 * when the list is empty.
 */
package com.kk.trackerkt.ui.device.charge.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.ui.extensions.isLastPosition

class DeviceChargePlanChooseAdapter
    : BaseQuickAdapter<OrderPlanEntity, BaseViewHolder>(R.layout.item_plan_choose_layout, null) {

    // Starts at 0, so the first plan shows as chosen before any click.
    private var mSelectedPosition = 0

    val selectedPosition: Int get() = mSelectedPosition

    init {
        // Redraw the old and the new selected row, then move the selection
        setOnItemClickListener { _, _, position ->
            val lastPosition = mSelectedPosition
            notifyItemChanged(lastPosition)
            notifyItemChanged(position)
            mSelectedPosition = position
        }
    }

    override fun convert(helper: BaseViewHolder, item: OrderPlanEntity) {
        helper.setText(R.id.plan_time_tv, item.planTime)
        helper.setText(R.id.plan_price_tv, item.planPrice)

        val checkboxIv = helper.getView<ImageView>(R.id.plan_checkbox_iv)

        val position = helper.layoutPosition
        if (position == mSelectedPosition) {
            checkboxIv.setImageResource(R.mipmap.checkbox_selected)
        } else {
            checkboxIv.setImageResource(R.mipmap.checkbox_normal)
        }

        val divider = helper.getView<View>(R.id.divider)
        if (isLastPosition(position)) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }
    }

    override fun setNewData(data: MutableList<OrderPlanEntity>?) {
        // Reset before loading so an index from the old list is never kept for the new one.
        mSelectedPosition = 0
        super.setNewData(data)
    }
}
