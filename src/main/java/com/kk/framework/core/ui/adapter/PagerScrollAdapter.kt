/*
 * Sets up a PagerScrollLayoutManager for the given RecyclerView and turns its selection and page
 * callbacks into overridable hooks typed to the subclass's holder. During construction it
 * registers both callbacks and asks for position 0. After the next global layout, it has the
 * manager report the current selection and page once, so subclasses get an initial callback.
 */
package com.kk.framework.core.ui.adapter

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.kk.framework.core.ui.layoutmanager.PagerScrollLayoutManager

abstract class PagerScrollAdapter<VH : RecyclerView.ViewHolder>(view: RecyclerView,
                                                                orientation: Int,
                                                                reverseLayout: Boolean)
    : RecyclerView.Adapter<VH>() {
    /**
     * Assigned in initRecyclerView during init, so it is set before any protected method can use
     * it.
     */
    private lateinit var recyclerView: RecyclerView

    val layoutManager: PagerScrollLayoutManager

    init {
        val context = view.getContext()
        // Built before initRecyclerView because that method registers callbacks on this manager.
        layoutManager = PagerScrollLayoutManager(context, orientation, reverseLayout)
        initRecyclerView(view)
    }

    private fun initRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView

        layoutManager.setItemCallback(object : PagerScrollLayoutManager.ItemSelectionCallback {
            @Suppress("unchecked_cast")
            override fun onItemSelected(holder: RecyclerView.ViewHolder) {
                // Unchecked cast; the holder is assumed to come from this adapter. layoutPosition
                // is the position in the latest layout, which can differ from the adapter position
                // while updates are pending.
                onItemSelected(holder as VH, holder.layoutPosition)
            }

            @Suppress("unchecked_cast")
            override fun onItemDeselected(holder: RecyclerView.ViewHolder) {
                onItemDeselected(holder as VH, holder.layoutPosition)
            }
        })

        layoutManager.setOnPageChangeListener { position ->
            this@PagerScrollAdapter.onPageSelected(position)
        }

        // Requests page 0 and schedules the first selection and page report.
        scrollToPositionOnLayout(0)
    }

    protected  open fun onPageSelected(position: Int) {
    }

    /**
     * The listener is added before scrollToPosition so it catches the layout pass that the scroll
     * triggers.
     */
    protected fun scrollToPositionOnLayout(position: Int) {
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so later layouts don't report the selection again.
                recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                // Runs once after the next layout pass to report the current selection and page.
                layoutManager.dispatchSelectionChanges()
                layoutManager.notifyPageChanged()
            }
        })
        layoutManager.scrollToPosition(position)
    }

    protected open fun onItemSelected(holder: VH, position: Int) {
    }

    protected open fun onItemDeselected(holder: VH, position: Int) {
    }

}
