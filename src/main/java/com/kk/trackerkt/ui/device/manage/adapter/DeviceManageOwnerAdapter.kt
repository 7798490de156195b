/*
 * Lists the devices a user owns and lets them unbind a device or, for some devices, transfer it.
 * Data arrives through updateDevices as a device list plus a set of device ids. getItemViewType
 * uses that set to pick between a plain layout and a layout with a transfer button.
 * onCreateViewHolder attaches the shared click listeners once per holder. onBindViewHolder writes
 * the row's position into the button tags, which the listeners read to find the DeviceEntity and
 * pass it, with its position, to transferCallback or unbindCallback. A guardianship icon shows for
 * devices marked isGuardianship.
 */
package com.kk.trackerkt.ui.device.manage.adapter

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
import com.kk.trackerkt.ui.extensions.isLastPosition

class DeviceManageOwnerAdapter(private val context: Context) : RecyclerView.Adapter<DeviceManageOwnerAdapter.CommonViewHolder>() {

    var transferCallback: ((DeviceEntity, Int) -> Unit)? = null
    var unbindCallback: ((DeviceEntity, Int) -> Unit)? = null

    private val transferClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            transferCallback?.let { cb ->
                val position: Int = v.getTag(R.id.tag_key_position) as Int
                // The position comes from the tag set in onBindViewHolder and indexes the current
                // entities list.
                cb(entities[position], position)
            }
        }
    }

    private val unbindClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            unbindCallback?.let { cb ->
                val position: Int = v.getTag(R.id.tag_key_position) as Int
                cb(entities[position], position)
            }
        }
    }

    private var entities: List<DeviceEntity> = emptyList()
    /**
     * Used only to decide the view type; a device missing from this set never gets the transfer
     * layout.
     */
    private var deviceIds: Set<Long> = emptySet()

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val deviceEntity = entities[position]
        holder.nameView.text = deviceEntity.wearerEntity?.wearerName
        holder.deviceNoView.text = context.getString(R.string.manage_device_no, deviceEntity.deviceNo)
        holder.unbindView.setTag(R.id.tag_key_position, position)
        // Only the transfer layout has a transfer button, so its tag is set only when the view
        // type is 1, which makes the cast to TransferViewHolder hold.
        if (getItemViewType(position) == 1) {
            (holder as TransferViewHolder).transferView.setTag(R.id.tag_key_position, position)
        }
        if (deviceEntity.isGuardianship) {
            holder.guardianshipIcon.visibility = View.VISIBLE
        } else {
            holder.guardianshipIcon.visibility = View.GONE
        }
        if (isLastPosition(position)) {
            holder.dividerView.visibility = View.GONE
        } else {
            holder.dividerView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The listeners are attached once here rather than on every bind, because the shared
        // listeners locate their row through the view tag, not through a captured position.
        val holder = if (viewType == 0) {
            val inflate = inflater.inflate(R.layout.item_device_manage_device, parent, false)
            CommonViewHolder(inflate).apply {
                unbindView.setOnClickListener(unbindClickListener)
            }
        } else {
            val inflate = inflater.inflate(R.layout.item_device_manage_device_transfer, parent, false)
            TransferViewHolder(inflate).apply {
                transferView.setOnClickListener(transferClickListener)
                unbindView.setOnClickListener(unbindClickListener)
            }
        }
        return holder
    }

    /**
     * Replaces both the list and the id set together and redraws everything, since any row's view
     * type may change.
     */
    fun updateDevices(entityList: List<DeviceEntity>, deviceIdSet: Set<Long>) {
        this.entities = entityList
        this.deviceIds = deviceIdSet
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    // Type 1 uses the layout with a transfer button
    override fun getItemViewType(position: Int): Int {
        val deviceId = entities[position].deviceId
        // Both conditions must hold. For example, a guardianship device with id 7 and a set
        // containing 7 gives 1. A non-guardianship device, or a set lacking 7, gives 0.
        return if (entities[position].isGuardianship && deviceIds.contains(deviceId)) 1 else 0
    }

    class TransferViewHolder(itemView: View) : CommonViewHolder(itemView) {
        val transferView: View = itemView.findViewById(R.id.transfer_tv)
    }

    open class CommonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.name_tv)
        val deviceNoView: TextView = itemView.findViewById(R.id.device_no_tv)
        val dividerView: View = itemView.findViewById(R.id.divider)
        val unbindView: View = itemView.findViewById(R.id.unbind_tv)
        val guardianshipIcon: ImageView = itemView.findViewById(R.id.guardianship_iv)
    }
}
