/*
 * Linear layout manager that pairs with a LinearSnapHelper to report which item sits at the snap
 * point. Each scroll step checks the snap view and fires deselect and select callbacks when it
 * changes; when scrolling goes idle, a page-change listener gets the snapped position if it
 * differs from the last one reported. The RecyclerView and snap helper are wired up only once the
 * manager is attached to a window, so both notify methods need that attach first.
 */
package com.kk.framework.core.ui.layoutmanager

import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 支持页切换通知以及滚动时通知选中 item 的 LayoutManager
 */
class PagerScrollLayoutManager(
    context: Context,
    orientation: Int,
    reverseLayout: Boolean
) : LinearLayoutManager(context, orientation, reverseLayout) {

    private lateinit var recyclerView: RecyclerView

    private lateinit var snapHelper: LinearSnapHelper

    /**
     * Starts at NO_POSITION so the first idle snap is always reported.
     */
    private var currentPosition = RecyclerView.NO_POSITION
    private var selectedView: View? = null

    private var onPageChangeListener: ((position: Int) -> Unit)? = null
    private var itemCallback: ItemSelectionCallback? = null

    init {
        initSnapHelper()
    }

    private fun initSnapHelper() {
        snapHelper = LinearSnapHelper()
    }

    fun notifyPageChanged() {
        val runnable = onPageChangeListener ?: return
        val snapView = snapHelper.findSnapView(this) ?: return
        val snapPosition = recyclerView.getChildLayoutPosition(snapView)
        // Repeated idle states on the same item are ignored.
        if (snapPosition == currentPosition) return
        currentPosition = snapPosition
        runnable.invoke(snapPosition)
    }

    fun dispatchSelectionChanges() {
        val callback = itemCallback ?: return
        val newSelectedView: View? = snapHelper.findSnapView(this)
        // On a change, every attached child, the new one included, is deselected before the new
        // snap view is selected; if there is no snap view, the selection clears and nothing is
        // selected.
        if (newSelectedView != selectedView) {
            val childCount = childCount
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                val vh = recyclerView.getChildViewHolder(child!!)
                callback.onItemDeselected(vh)
            }
            selectedView = newSelectedView
            val vh = recyclerView.getChildViewHolder(newSelectedView ?: return)
            callback.onItemSelected(vh)
        }
    }

    fun setOnPageChangeListener(listener: ((position: Int) -> Unit)?) {
        onPageChangeListener = listener
    }

    fun setItemCallback(callback: ItemSelectionCallback?) {
        itemCallback = callback
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
        // Attaching here makes flings settle with an item centered, and that centered view is what
        // findSnapView later returns.
        snapHelper.attachToRecyclerView(recyclerView)
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageChanged()
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // A scroll along the other axis consumes nothing and triggers no selection check.
        if (orientation == HORIZONTAL) {
            val shift = super.scrollHorizontallyBy(dx, recycler, state)
            dispatchSelectionChanges()
            return shift
        } else {
            return 0
        }
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (orientation == VERTICAL) {
            val shift = super.scrollVerticallyBy(dy, recycler, state)
            dispatchSelectionChanges()
            return shift
        } else {
            return 0
        }
    }

    override fun smoothScrollToPosition(
        view: RecyclerView,
        state: RecyclerView.State,
        position: Int
    ) {
        val scroller = object : LinearSmoothScroller(view.context) {
            // 按每英寸 150 毫秒换算每像素的滚动耗时
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // At 480 dpi this gives 150 / 480 = 0.3125 ms per pixel, so a 1000 pixel scroll
                // takes about 312 ms.
                return 150f / displayMetrics.densityDpi
            }
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    interface ItemSelectionCallback {
        fun onItemSelected(holder: RecyclerView.ViewHolder)

        fun onItemDeselected(holder: RecyclerView.ViewHolder)
    }
}
