/*
 * Offers two fixed choices as a single-selection list: keep data (item 0) or clear data (item 1).
 * A tap stores the tapped position as the selection and redraws every row, so exactly one icon
 * shows as selected. The caller reads the choice through isClearSelected.
 */
package com.kk.trackerkt.ui.device.manage.adapter

import android.view.View
import android.widget.ImageView
import app.device.probe.SpanBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R

/**
 * The item values 0 and 1 are never read; the rows are told apart by layout position.
 */
class DeviceManageClearDataAdapter: BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_device_manage_clear_data, mutableListOf(0, 1)) {

    init {
        setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                selectedPosition = position
                // A full redraw is needed because the previously selected row must also clear its
                // icon, not just the tapped one.
                notifyDataSetChanged()
            }
        })
    }

    /**
     * Starts at 0, so "keep" is selected until the user taps the other row.
     */
    private var selectedPosition: Int = 0

    override fun convert(helper: BaseViewHolder, item: Int) {
        convertItem(helper, item)
    }

    private fun convertItem(helper: BaseViewHolder, item: Int) {
        val position = helper.layoutPosition
        // Position 0 keeps the data, position 1 is the clear-data option
        when (position) {
            0 -> helper.setText(R.id.title_tv, R.string.clear_data_option_keep)
            1 -> {
                // Builds the clear-option title and its note as one styled text, with the size and
                // colour calls applied inside the same builder.
                val spanBuilder = SpanBuilder().apply {
                    setText(context.getString(R.string.clear_data_option_clear))
                    setText(context.getString(R.string.clear_data_option_clear_note))
                    setAbsoluteSize(context.resources.getDimensionPixelSize(R.dimen.clear_data_note_text_size), false)
                    setForegroundColor(context.getColor(R.color.placeholder_desc_text))
                }
                helper.setText(R.id.title_tv, spanBuilder.build())
            }
        }
        val iconView = helper.getView<ImageView>(R.id.icon_iv)
        // The icon's selected state is what shows the choice; for example, after a tap on row 1,
        // row 0 redraws unselected and row 1 selected.
        iconView.isSelected = selectedPosition == position

    }

    /**
     * True only after the user has tapped row 1.
     */
    fun isClearSelected(): Boolean {
        return selectedPosition == 1
    }
}
