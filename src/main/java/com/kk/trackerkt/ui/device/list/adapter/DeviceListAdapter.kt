/*
 * Binds DeviceEntity rows in two layouts: arrears rows show only the shared header and a charge
 * button, while normal rows also show steps, battery, network, area and state. During binding,
 * each row's position is stored as a view tag. Two shared debounced handlers read that tag, look
 * up the entity and call the public listener lambdas. setEntities replaces the whole list and
 * redraws every row.
 */
package com.kk.trackerkt.ui.device.list.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.extensions.setUrl
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import java.util.Locale

class DeviceListAdapter(private val context: Context) :
    RecyclerView.Adapter<DeviceListAdapter.CommonViewHolder>() {

    /**
     * Receives the tapped entity and its position. While it is null, taps are ignored.
     */
    var itemClickListener: ((DeviceEntity, Int) -> Unit)? = null
    var arrearsClickListener: ((DeviceEntity, Int) -> Unit)? = null

    /**
     * One instance serves every normal row. It finds the row through the position tag written in
     * onBindViewHolder, not through the holder.
     */
    private val itemClickHandler = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            val listener = itemClickListener ?: return
            val position = v.getTag(R.id.tag_key_position) as Int
            return listener(getItem(position), position)
        }
    }

    private val arrearsClickHandler = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            val listener = arrearsClickListener ?: return
            val position = v.getTag(R.id.tag_key_position) as Int
            return listener(getItem(position), position)
        }
    }

    /**
     * Replaced as a whole by setEntities. getItem indexes it directly, so every position passed in
     * must be below its size.
     */
    private var entities = emptyList<DeviceEntity>()

    private fun getItem(position: Int) = entities[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Type 1 means an arrears row, matching getItemViewType. The click handler is attached
        // once here, at creation, not on every bind.
        return if (viewType == 1) {
            ArrearsViewHolder(inflater.inflate(R.layout.rvitem_device_list_problem, parent, false))
                .also {
                    // In arrears rows only the charge text is clickable. The row itself gets no
                    // item click handler.
                    it.chargeText.setOnClickListener(arrearsClickHandler)
                }
        } else {
            NormalViewHolder(inflater.inflate(R.layout.rvitem_device_list, parent, false))
                .also {
                    it.itemView.setOnClickListener(itemClickHandler)
                }
        }
    }

    fun setEntities(entityList: List<DeviceEntity>) {
        this.entities = entityList
        notifyDataSetChanged()
    }

    override fun getItemCount() = entities.size

    override fun getItemViewType(position: Int): Int {
        // For example, an entity with isArrears true at position 3 gives type 1 and is bound with
        // ArrearsViewHolder.
        return if (getItem(position).isArrears) 1 else 0
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val entity = getItem(position)
        // Shared fields are bound for both types. A null wearerEntity passes a null URL with the
        // default head drawable, and a null name.
        holder.iconView.setUrl(entity.wearerEntity?.wearerIcon, R.drawable.ic_default_head)
        holder.nameView.text = entity.wearerEntity?.wearerName
        holder.guardianshipView.visibility =
            if (entity.isGuardianship) View.VISIBLE else View.GONE
        // Arrears rows stop after tagging the charge text, because their layout has no battery,
        // step or network views.
        if (getItemViewType(position) == 1) {
            val viewHolder = holder as ArrearsViewHolder
            viewHolder.chargeText.setTag(R.id.tag_key_position, position)
            return
        }
        (holder as NormalViewHolder).run {
            // The tag is rewritten on every bind because a recycled view can now stand at a
            // different position.
            itemView.setTag(R.id.tag_key_position, position)
            stepText.text = context.getString(R.string.step_num,
                    DisplayFormatter.formatDurationText(entity.sportDuration))
            // Checks run in order and the first match wins. A dormant device gets ic_battery1 in
            // light gray whatever its power. Otherwise, power within the limit gets ic_battery3 in
            // normal gray, power between the limits gets ic_battery2 in orange, and anything else
            // gets ic_battery0 in orange.
            if (entity.isDormant) {
                powerIcon.setImageResource(R.drawable.ic_battery1)
                powerText.setTextColor(context.getColor(R.color.txt_light_gray))
            } else if (DisplayFormatter.isWithinLimit(entity.devicePower)) {
                powerIcon.setImageResource(R.drawable.ic_battery3)
                powerText.setTextColor(context.getColor(R.color.txt_normal_gray))
            } else if (DisplayFormatter.isBetweenLimits(entity.devicePower)) {
                powerIcon.setImageResource(R.drawable.ic_battery2)
                powerText.setTextColor(context.getColor(R.color.txt_orange))
            } else {
                powerIcon.setImageResource(R.drawable.ic_battery0)
                powerText.setTextColor(context.getColor(R.color.txt_orange))
            }
            // A dormant device that is not full shows the dormant tip. A dormant but full device,
            // like any active one, shows the percentage; devicePower 80 gives "80%". Locale.US
            // keeps the format fixed.
            powerText.text = if (entity.isDormant && !entity.isBatteryFull) {
                context.getString(R.string.dormant_tip)
            } else {
                String.format(Locale.US, "%s%%", entity.devicePower)
            }
            networkIcon.setImageResource(DisplayFormatter.networkIconRes(entity))
            // Shown only when the device has a safe area and is outside it.
            areaIcon.visibility = if (entity.hasSafeArea && entity.isBeyondSafetyZone) {
                View.VISIBLE
            } else {
                View.GONE
            }
            stateIcon.visibility = if (entity.isEnabled) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    /**
     * Holds the views found in both row layouts, so both layouts must contain icon_iv, name_tv and
     * guardianship_iv.
     */
    open class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.icon_iv)
        val nameView: TextView = itemView.findViewById(R.id.name_tv)
        val guardianshipView: ImageView = itemView.findViewById(R.id.guardianship_iv)
    }

    class NormalViewHolder(itemView: View) : CommonViewHolder(itemView) {
        val stepText: TextView = itemView.findViewById(R.id.step_tv)
        val powerIcon: ImageView = itemView.findViewById(R.id.power_iv)
        val powerText: TextView = itemView.findViewById(R.id.power_tv)
        val networkIcon: ImageView = itemView.findViewById(R.id.network_iv)
        val areaIcon: ImageView = itemView.findViewById(R.id.area_iv)
        val stateIcon: ImageView = itemView.findViewById(R.id.state_iv)
    }

    class ArrearsViewHolder(itemView: View) : CommonViewHolder(itemView) {
        val chargeText: TextView = itemView.findViewById(R.id.charge_tv)
    }

}
