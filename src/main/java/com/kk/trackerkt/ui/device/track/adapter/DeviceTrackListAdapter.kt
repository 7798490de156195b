/*
 * Shows device track points as rows with a time, a stay or movement icon, and an address with an
 * optional stay duration, plus a fixed footer row. When a point has no address, convert shows a
 * placeholder and asks the geocoder for one. The callback stores the result on the entity and
 * redraws the row only if that row still shows the same entity. Data must be loaded through
 * setEntityList, because it keeps the list that divider layout, selection and the stale-result
 * check depend on.
 */
package com.kk.trackerkt.ui.device.track.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.log.debug
import app.device.probe.DateUtils2
import app.device.probe.SpanBuilder
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.kk.android.tracker.jllt.R
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.ui.common.helper.MapApiTracker

class DeviceTrackListAdapter(private val localContext: Context, private val geocoder: Geocoder) :
    BaseQuickAdapter<DeviceTrackEntity, BaseViewHolder>(R.layout.item_device_track, null) {

    /**
     * Same list passed to setEntityList; the geocode callback compares against it by reference to
     * tell whether a row still shows the entity the request was made for.
     */
    private var items: List<DeviceTrackEntity> = emptyList()
    /**
     * Layout position of the highlighted row, or -1 for none; reset whenever a new list is loaded.
     */
    private var selectedPosition = -1
    var itemClickListener: ((position: Int) -> Unit)? = null

    init {
        //footer view
        val contentView = View.inflate(localContext, R.layout.item_device_track_list_item, null)
        addFooterView(contentView)
        // Selection is updated before the listener runs, so the listener sees the row already
        // highlighted.
        setOnItemClickListener { _, _, position ->
            selectPosition(position)
            itemClickListener?.invoke(position)
        }
    }

    override fun convert(helper: BaseViewHolder, item: DeviceTrackEntity) {
        val position = helper.layoutPosition
        if (selectedPosition == position) {
            helper.setBackgroundColor(R.id.root_view, localContext.getColor(R.color.color_white_fbfbfb))
        } else {
            helper.setBackgroundColor(R.id.root_view, localContext.getColor(R.color.color_white_ffffff))
        }
        val count = items.size
        // Dividers appear only between rows: with 3 items, row 0 hides its top divider, row 1
        // shows both and row 2 hides its bottom one; a single item hides both.
        if (count == 1) {
            helper.setVisible(R.id.divider_top, false)
            helper.setVisible(R.id.divider_bottom, false)
        } else if (position == 0) {
            helper.setVisible(R.id.divider_top, false)
            helper.setVisible(R.id.divider_bottom, true)
        } else if (position == count - 1) {
            helper.setVisible(R.id.divider_top, true)
            helper.setVisible(R.id.divider_bottom, false)
        } else {
            helper.setVisible(R.id.divider_top, true)
            helper.setVisible(R.id.divider_bottom, true)
        }

        helper.setText(R.id.time_tv, item.getTimeString())

        // A null or empty address starts a lookup; a failed lookup stores an empty string, so the
        // next bind of that row looks it up again.
        if (TextUtils.isEmpty(item.address)) {
            bindUnknownAddress(helper, item)
            geocoder.reverseGeocode(
                item.latitude,
                item.longitude,
                object : Geocoder.GeocodeCallback{
                    override fun onResult(result: GeocodeResult) {
                        var semanticAddress: String? = null
                        val isValid: Boolean = result.isValid
                        if(isValid) {
                            val latitude = result.latitude
                            val longitude = result.longitude
                            semanticAddress = result.displayName
                            debug("ReverseGeocodeResult, latitude = %f, longitude = %f, semanticAddress = %s", latitude, longitude, semanticAddress.toString())
                            MapApiTracker.instance.setReverseGeocodeTracking(true)
                        } else {
                            debug("ReverseGeocodeResult, result == null or result failed")
                            MapApiTracker.instance.setReverseGeocodeTracking(false)
                        }
                        item.address = semanticAddress ?: ""
                        // Before the result arrives, the holder may be recycled for another row or
                        // the list replaced; redraw only when both position and entity still
                        // match, otherwise the address stays on the entity for the next bind.
                        if(helper.layoutPosition == position && items.getOrNull(position) === item) {
                            debug("ReverseGeocodeResult, position(%d) is latest, update address immediately", position)
                            bindTrackInfo(helper, item)
                        } else {
                            debug("ReverseGeocodeResult, position is too old, so discard this result")
                        }
                    }
                }
            )
        } else {
            bindTrackInfo(helper, item)
        }
    }

    private fun bindTrackInfo(helper: BaseViewHolder, item: DeviceTrackEntity) {
        //停留图标
        if (item.hasStayTime) {
            helper.setImageResource(R.id.state_iv,R.drawable.ic_stay)
        } else {
            helper.setImageResource(R.id.state_iv,R.drawable.ic_move_step)
        }

        //地址和停留时长
        val sp = SpanBuilder()
        // Falls back to the not-found text when the lookup gave nothing, in the same style as a
        // real address.
        if (TextUtils.isEmpty(item.address)) {
            val unknownText = localContext.getString(R.string.location_address_not_find)
            sp.setText(unknownText)
        } else {
            sp.setText(item.address)
        }
        sp.setForegroundColor(localContext.getColor(R.color.color_gray_333333))
        sp.setAbsoluteSize(localContext.resources.getDimensionPixelSize(R.dimen.text_size_24), false)
        // The stay duration follows the address in the same text, set apart by a space and drawn
        // smaller and lighter.
        if (item.hasStayTime) {
            sp.addSpace(localContext.resources.getDimensionPixelSize(R.dimen.margin_32))
            sp.setText(localContext.getString(R.string.stay_time_desc_format, DateUtils2.formatDurationOrSeconds(localContext, item.stayTimeMillis)))
            sp.setForegroundColor(localContext.getColor(R.color.color_gray_999999))
            sp.setAbsoluteSize(localContext.resources.getDimensionPixelSize(R.dimen.text_size_22), false)
        }
        helper.getView<TextView>(R.id.address_tv).setText(sp.build())
    }

    private fun bindUnknownAddress(helper: BaseViewHolder, item: DeviceTrackEntity) {
        helper.setImageResource(R.id.state_iv,R.drawable.ic_address_unknown)
        val addressTextView = helper.getView<TextView>(R.id.address_tv)
        addressTextView.setText(R.string.address_desc_unknown)
        addressTextView.setTextColor(localContext.getColor(R.color.color_gray_999999))
    }

    fun setEntityList(entityList: List<DeviceTrackEntity>) {
        setNewData(entityList.toMutableList())
        // setNewData receives a copy, so the original reference is kept here for the identity
        // check in convert.
        items = entityList
        selectedPosition = -1
    }

    fun selectPosition(position: Int) {
        // Out-of-range positions such as -1 are ignored and leave the current highlight unchanged.
        if (position in 0 until items.size) {
            selectedPosition = position
            notifyDataSetChanged()
        }
    }
}
