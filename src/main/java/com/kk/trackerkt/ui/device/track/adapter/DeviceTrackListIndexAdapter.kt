/*
 * Shows a fixed strip of 24 hour labels that jump into the track list. setEntityList records, for
 * each hour, the index of the first entity whose time falls in that hour. Labels with such an
 * entry are drawn darker, and clicking one highlights it and reports that entity index to
 * indexClickListener. syncSelectedIndex works the other way, highlighting the hour of a given list
 * position.
 */
package com.kk.trackerkt.ui.device.track.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.view.RoundedTextView
import com.kk.trackerkt.data.model.DeviceTrackEntity

class DeviceTrackListIndexAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_device_track_list_index, null) {

    var indexClickListener: ((index: Int) -> Unit)? = null
    private var selectedIndex = -1
    /**
     * Maps an hour label without its leading zero to the index of the first entity in that hour;
     * putIfAbsent keeps the earliest one.
     */
    private val indexPositions = HashMap<String, Int>()
    private var entities: List<DeviceTrackEntity> = emptyList()

    init {
        //初始化24个索引
        val entityList = arrayListOf<String>()
        for (index in 0 .. 23) {
            entityList.add(index.toString())
        }
        setNewData(entityList)

        setOnItemClickListener { adapter, view, position ->
            val indexString = formatIndex(position)
            if (hasEntries(indexString)) {
                selectedIndex = position
                notifyDataSetChanged()
                indexClickListener?.invoke(indexPositions[indexString]!!)
            }
        }
    }

    private fun formatIndex(index: Int): String = "$index"

    private fun extractHour(entity: DeviceTrackEntity): String {
        val first2Digit = entity.getTimeString().substring(0, 2)
        // Takes the first two characters of the time string and drops a leading zero so the key
        // matches the labels, e.g. "09" gives "9" and "14" stays "14".
        return if (first2Digit.startsWith("0")) first2Digit.substring(1, 2) else first2Digit
    }

    private fun parseHour(text: String): Int = text.toInt()

    private fun hasEntries(text: String): Boolean = (indexPositions[text] ?: -1) != -1

    fun setEntityList(entityList: List<DeviceTrackEntity>) {
        selectedIndex = -1
        entities = entityList
        indexPositions.clear()
        val count = entityList.size
        repeat(count) {
            val index = it
            val entity = entityList[index]
            val indexString = extractHour(entity)
            indexPositions.putIfAbsent(indexString, index)
        }
    }

    fun syncSelectedIndex(position: Int) {
        if (position in 0 until entities.size) {
            val entity = entities[position]
            val hour = parseHour(extractHour(entity))
            // Label positions equal the hour numbers 0 to 23, so the hour can be stored directly
            // as the selected position.
            if (selectedIndex != hour) {
                selectedIndex = hour
                notifyDataSetChanged()
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: String) {
        val textView = helper.getView<RoundedTextView>(R.id.text)
        textView.text = item
        if (hasEntries(item)) {
            textView.setTextColor(context.getColor(R.color.color_gray_333333))
        }
        else {
            textView.setTextColor(context.getColor(R.color.color_gray_999999))
        }

        val position = helper.layoutPosition
        if (selectedIndex == position) {
            textView.setBackgroundColor(context.getColor(R.color.color_blue_5d8cea))
        }
        else {
            textView.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
