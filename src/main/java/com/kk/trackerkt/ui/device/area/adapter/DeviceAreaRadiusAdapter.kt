/*
 * Offers area radius choices from 50 m to 1000 m as a paged scrolling list built on
 * PagerScrollAdapter. The values are filled once in init. onPageSelected converts the selected
 * index back to metres and passes it to radiusListener, while onItemSelected and onItemDeselected
 * recolour the label. Tapping a row scrolls the list to that row, using the position stored as its
 * tag. setRadius scrolls to the index of a given radius.
 */
package com.kk.trackerkt.ui.device.area.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.adapter.PagerScrollAdapter
import java.util.Locale

class DeviceAreaRadiusAdapter(private val recyclerView: RecyclerView) :
    PagerScrollAdapter<DeviceAreaRadiusAdapter.ViewHolder>(recyclerView, 0, false) {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val radiusText: TextView = itemView.findViewById(R.id.radius_tv)
    }

    private val context: Context = recyclerView.context

    private val radiusValues = arrayListOf<Int>()

    var radiusListener: ((Int) -> Unit)? = null

    // Radius options run from 50 to 1000 in steps of 50; out-of-range values are clamped
    private fun indexOfRadius(radius: Int): Int {
        val r = radius.coerceAtLeast(50).coerceAtMost(1000)
        // Example: 275 gives (275 - 50) / 50 = 4 through integer division, the index of 250, and
        // 2000 is clamped to 1000, which gives index 19.
        return (r - 50) / 50
    }

    private fun radiusOfIndex(index: Int): Int {
        // Inverse of indexOfRadius: index 4 gives 250. The twenty values use indexes 0 to 19.
        return 50 + index * 50
    }

    init {
        for (r in 50..1000 step 50){
            radiusValues.add(r)
        }
    }

    override fun onPageSelected(position: Int) {
        radiusListener?.invoke( radiusOfIndex(position))
    }

    override fun getItemCount(): Int = radiusValues.size

    override fun onItemDeselected(holder: ViewHolder, position: Int) {
        holder.radiusText.setTextColor(context.getColor(R.color.radiusUnselected))
    }

    override fun onItemSelected(holder: ViewHolder, position: Int) {
        holder.radiusText.setTextColor(context.getColor(R.color.radiusSelected))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val text = String.format(Locale.US, "%dm", radiusValues[position])
        // The stored position lets clickListener know which row was tapped.
        holder.itemView.setTag(R.id.tag_key_position,position)
        holder.radiusText.text = text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_area_radius, null)
        view.setOnClickListener(clickListener)
        return ViewHolder(view)
    }

    private val clickListener = View.OnClickListener { v ->
        val position = v.getTag(R.id.tag_key_position) as Int
        recyclerView.smoothScrollToPosition(position)
    }

    fun setRadius(radius: Int) {
        scrollToPositionOnLayout(indexOfRadius(radius))
    }

}
