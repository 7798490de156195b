/*
 * Shows a collapsible device list on the map: a count card toggles a second card that holds a
 * vertical, bottom-anchored list. setData sends every update through updateDeviceList. That method
 * hides the whole view when there are zero or one devices. Otherwise it writes an
 * "overridden/total" badge and gives a copy of the list to the adapter. Item taps in the adapter
 * are passed on to onClickItemListener with the tapped DeviceEntity.
 */
package com.kk.trackerkt.ui.map.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import androidx.annotation.AttrRes
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.recyclerview.BoundedRecyclerView
import com.kk.framework.core.ui.view.RoundedTextView
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.map.adapter.MapDeviceListAdapter
import java.util.Locale

/**
 * 地图设备列表
 */
class MapDeviceListView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  @AttrRes defStyleAttr: Int = 0)
            : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * A single adapter is shared by the list wiring, the click forwarding and data updates. It is
     * created in the field initializer, so it exists before init runs.
     */
    private val adapter = MapDeviceListAdapter()

    // 选中回调
    var onClickItemListener: ((DeviceEntity) -> Unit)? = null

    /**
     * initView must run first, because the other two steps look up child views by id, and those
     * only exist after inflation.
     */
    init {
        initView(context)
        setupRecyclerView(context)
        setupListeners()
    }

    // -------------------------------------------------------------
    // functions
    // -------------------------------------------------------------
    private fun initView(context: Context) {
        inflate(context, R.layout.view_map_device_list, this)
        // Gives the view wrap-content params of its own, so it sizes to its content if it is added
        // without explicit params.
        layoutParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    private fun setupListeners() {
        // 点击数量响应列表的展开/隐藏
        findViewById<CardView>(R.id.device_count_container).setOnClickListener {
            val recyclerViewContainer = findViewById<CardView>(R.id.recycler_view_container)
            // The check is against VISIBLE only, so a container that is GONE or INVISIBLE becomes
            // VISIBLE on the next tap.
            if (recyclerViewContainer.visibility == View.VISIBLE) {
                recyclerViewContainer.visibility = View.GONE
            } else {
                recyclerViewContainer.visibility = View.VISIBLE
            }

        }

        // 点击列表元素
        adapter.setOnItemClickListener { adapter, _, position ->
            if (onClickItemListener != null) {
                // The lambda's adapter parameter shadows the field. The item at the tapped
                // position is cast to DeviceEntity and handed to the listener.
                onClickItemListener!!(adapter.getItem(position) as DeviceEntity)
            }
        }
    }

    private fun setupRecyclerView(context: Context) {
        // 初始化列表
        val recyclerView = findViewById<BoundedRecyclerView>(R.id.recycler_view)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        // With reverseLayout, position 0 is drawn at the bottom and later items stack upward.
        layoutManager.reverseLayout = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        // 数据变化重置滚动
        recyclerView.addOnLayoutChangeListener { v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (adapter.itemCount > 0) {
                // After any layout change while items exist, the list jumps to position 0, which
                // is the bottom end because of reverseLayout. An empty adapter is left alone.
                findViewById<BoundedRecyclerView>(R.id.recycler_view).scrollToPosition(0)
            }
        }

        // 默认隐藏分级列表
        visibility = View.GONE
        // Both views start hidden. The whole view appears on a setData call with more than one
        // device, and the list card stays hidden until the count card is tapped.
        val layout = findViewById<CardView>(R.id.recycler_view_container)
        layout.visibility = View.GONE
    }

    private fun updateDeviceList(entityList: MutableList<DeviceEntity>) {
        // 设备不超过1个时不显示
        if (entityList.size <= 1) {
            this.visibility = View.GONE
        } else {
            this.visibility = View.VISIBLE

            // 设置数量
            // 找出 statusOverride 的数量
            val entities = entityList.filter { it.isStatusOverride }
            val count = entities.count()
            val total = entityList.count()
            val deviceCount = findViewById<RoundedTextView>(R.id.device_count_tv)
            // A total of two or more digits gets the smaller text. For example, 12 devices with 2
            // overridden shows "2/12" in text_size_s.
            if (total >= 10) {
                deviceCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_s))
            } else {
                deviceCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_size_m))
            }
            // Locale.US keeps the digits ASCII whatever the device locale is.
            deviceCount.text = String.format(Locale.US, "%d/%d", count, total)

            // 设置分级列表数据
            adapter.setNewData(entityList.toMutableList())
        }
    }

    /**
     * 设置列表数据，同时根据条件隐藏/显示
     */
    fun setData(entityList: MutableList<DeviceEntity>) {
        updateDeviceList(entityList)
    }
}
