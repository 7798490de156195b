/*
 * Binds each DeviceEntity into one list row that shows the wearer name and then either a
 * fee-reminder block or a normal block with battery, safe-area, state and area/navigation actions.
 * Each clickable view is tagged with its row's layout position at bind time. Three shared click
 * objects read that tag back, fetch the item with getItem and pass both to the matching public
 * callback. Callbacks are assigned from outside and may be null, in which case clicks do nothing.
 */
package com.kk.trackerkt.ui.map.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.listener.DebounceClickListener
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.device.status.DisplayFormatter

class MapDeviceDetailMultipleAdapter :
    BaseQuickAdapter<DeviceEntity, BaseViewHolder>(R.layout.item_map_device_deatil_multiple) {

    /**
     * Each callback receives the bound item and its position. It stays null until a caller assigns
     * it, and a null callback makes the matching click a no-op.
     */
    var chargeListener: ((item: DeviceEntity, position: Int) -> Unit)? = null
    var areaListener: ((item: DeviceEntity, position: Int) -> Unit)? = null
    var navigationListener: ((item: DeviceEntity, position: Int) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: DeviceEntity) {
        // The position is read once per bind and is used both for the divider rule and for the
        // tags that the click handlers read back.
        val pos = helper.layoutPosition

        val divider = helper.getView<View>(R.id.divider)
        // Only the first row hides its divider, so dividers appear only between rows.
        if (pos == 0) {
            divider.visibility = View.GONE
        } else {
            divider.visibility = View.VISIBLE
        }

        val wearer = item.wearerEntity
        helper.setText(R.id.name_tv, wearer?.wearerName)

        val normalContainer = helper.getView<Group>(R.id.normal_container)
        val arrearsContainer = helper.getView<Group>(R.id.arrears_container)
        // The two Groups are always switched in opposite directions, so a row shows either the
        // charge action alone or the full normal block, never both.
        if (item.isArrears) {
            // 费用提醒
            normalContainer.visibility = View.GONE
            arrearsContainer.visibility = View.VISIBLE

            val chargeTv = helper.getView<View>(R.id.charge_tv)
            // This tag is what chargeClickListener casts back to Int, so each clickable view must
            // be tagged before its listener can work.
            chargeTv.setTag(R.id.tag_key_position, pos)
            chargeTv.setOnClickListener(chargeClickListener)
        } else {
            // 正常状态
            arrearsContainer.visibility = View.GONE
            normalContainer.visibility = View.VISIBLE

            // 电池
            val powerIv = helper.getView<ImageView>(R.id.power_iv) // 电池图标
            val powerTv = helper.getView<TextView>(R.id.power_tv)  // 电池电量
            // Branch order decides the color. A dormant device is always grey whatever its power.
            // isWithinLimit is tested before isBetweenLimits, so a value matching both gets red.
            if (item.isDormant) {
                // 休眠状态
                powerIv.setImageResource(R.drawable.ic_power_gray)
                powerTv.setTextColor(context.getColor(R.color.color_hint))
            } else if (DisplayFormatter.isWithinLimit(item.devicePower)) {
                // 电池标识为红色
                powerIv.setImageResource(R.drawable.ic_power_red)
                powerTv.setTextColor(context.getColor(R.color.color_appraisal))
            } else if (DisplayFormatter.isBetweenLimits(item.devicePower)) {
                // 电池标识为黄色
                powerIv.setImageResource(R.drawable.ic_power_yellow)
                powerTv.setTextColor(context.getColor(R.color.color_yellow))
            } else {
                // 其他情况下，电池标识为绿色
                powerIv.setImageResource(R.drawable.ic_power_green)
                powerTv.setTextColor(context.getColor(R.color.color_measured_content))
            }

            // A dormant device with a full battery still shows its percentage, and only a dormant,
            // not-full device shows the sleep text.
            if (item.isDormant && !item.isBatteryFull) {
                // 休眠状态且电池没有充满
                powerTv.setText(R.string.dormancy_in_sleep)
            } else {
                // 电量
                val percent = String.format("%s%%", item.devicePower)
                powerTv.text = percent
            }

            // 安全区域状态
            val workTv = helper.getView<TextView>(R.id.range_tv)
            val workLabelTv = helper.getView<TextView>(R.id.range_hint_tv)

            // Both colors are reset on every bind because row views are reused. Without this, a
            // row that once showed the warning color would keep it after its device returns to the
            // zone.
            workTv.setTextColor(context.getColor(R.color.color_measured_content))
            workLabelTv.setTextColor(context.getColor(R.color.color_measured_content))

            when {
                // The when branches are tried in order, so an empty safe area shows "not set" even
                // if isBeyondSafetyZone is also true.
                item.isSafeAreaEmpty -> {
                    // 安全区域为空的情况下，不显示移出状态
                    // 未设置安全区域
                    workTv.setText(R.string.not_set)
                }
                item.isBeyondSafetyZone -> {
                    // 是否移出安全区域
                    workTv.setText(R.string.free_space_away_from_safety_zone) // 移出
                    workTv.setTextColor(context.getColor(R.color.color_masks_second_level_menu_waring))
                    workLabelTv.setTextColor(context.getColor(R.color.color_masks_second_level_menu_waring))
                }
                else -> {
                    workTv.setText(R.string.free_space_default) // 未移出
                }
            }

            // 设备状态
            val stateTv = helper.getView<TextView>(R.id.state_tv)
            stateTv.setText(DisplayFormatter.getDeviceStateText(item))

            // 地区
            val areaTv = helper.getView<View>(R.id.area_tv)
            areaTv.setTag(R.id.tag_key_position, pos)
            areaTv.setOnClickListener(areaClickListener)

            // 导航
            val navigationTv = helper.getView<View>(R.id.navigation_tv)
            navigationTv.setTag(R.id.tag_key_position, pos)
            navigationTv.setOnClickListener(navigationClickListener)
        }
    }

    /**
     * 费用提醒
     */
    private val chargeClickListener = object : DebounceClickListener() {
        // Returns early when no callback is set. Otherwise the position comes from the tag set in
        // convert, and the item is fetched from the adapter's current data at that position.
        override fun onDebouncedClick(v: View) {
            if (null == chargeListener) return
            val position = v.getTag(R.id.tag_key_position) as Int
            chargeListener?.invoke(getItem(position), position)
        }
    }

    /**
     * 地区
     */
    private val areaClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            // Same flow as the charge handler: the tag was set on area_tv during convert.
            if (null == areaListener) return
            val position = v.getTag(R.id.tag_key_position) as Int
            areaListener?.invoke(getItem(position), position)
        }
    }

    /**
     * 导航
     */
    private val navigationClickListener = object : DebounceClickListener() {
        override fun onDebouncedClick(v: View) {
            // Same flow again: the position tag was set on navigation_tv during convert.
            if (null == navigationListener) return
            val position = v.getTag(R.id.tag_key_position) as Int
            navigationListener?.invoke(getItem(position), position)
        }
    }
}
