/*
 * Shows a list of device track entries inside a bottom sheet, with a main list and a side index
 * list. Scrolling the main list moves the index highlight, and tapping an index scrolls the main
 * list to that entry. After construction, a posted runnable fetches the BottomSheetBehavior from
 * this view's layout params and adds a callback. That callback switches the main list between a
 * fixed collapsed height and MATCH_PARENT, tints the title while dragging, and shows the index
 * only when the sheet is expanded. Callers use showLoading, showEntities, scrollToItem and
 * release, which destroys the geocoder.
 */
package com.kk.trackerkt.ui.device.track.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.log.withTag
import app.device.probe.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.kk.android.tracker.jllt.R
import com.kk.framework.core.ui.recyclerview.CommonRecyclerView
import com.kk.framework.core.ui.view.RoundedView
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.GeocoderFactory
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.ui.device.track.adapter.DeviceTrackListAdapter
import com.kk.trackerkt.ui.device.track.adapter.DeviceTrackListIndexAdapter

class DeviceTrackListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    companion object {
        private val TAG = "UI-${DeviceTrackListView::class.java.simpleName}"
    }

    /**
     * Last list given to showEntities; it is read only for the bounds check in scrollToItem.
     */
    private var entities = emptyList<DeviceTrackEntity>()
    /**
     * Shared with the list adapter for address lookups; it is created in init and destroyed in
     * release.
     */
    private val geocoder: Geocoder

    private lateinit var titleContainer: View
    private lateinit var titleContainerBar: RoundedView
    private lateinit var loadingTv: TextView
    private lateinit var noDataTv: TextView
    private lateinit var recyclerView: CommonRecyclerView
    private lateinit var indexRecyclerView: RecyclerView
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var deviceTrackListAdapter: DeviceTrackListAdapter
    private lateinit var deviceTrackListIndexAdapter: DeviceTrackListIndexAdapter

    /**
     * Stays null until the posted BottomSheetInitializer runs, so every reader must treat null as
     * "no sheet behavior yet".
     */
    private var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * The order matters: the adapter built in initViews takes the geocoder, and setupListeners
     * reads lateinit fields that initViews assigns, which would throw if they were not yet set.
     */
    init {
        geocoder = GeocoderFactory.createGeocoder(context)
        inflateLayout(context)
        initViews(context)
        setupListeners()
        postBottomSheetSetup()
    }

    fun release() {
        geocoder.destroy()
    }

    private fun inflateLayout(context: Context) {
        inflate(context, R.layout.view_device_track_list, this)
        // Gives the view a full-size default when it is constructed in code.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun initViews(context: Context) {
        titleContainer = findViewById(R.id.title_container)
        titleContainerBar = findViewById(R.id.title_container_bar)
        loadingTv = findViewById(R.id.loading_tv)
        noDataTv = findViewById(R.id.no_data_tv)
        deviceTrackListAdapter = DeviceTrackListAdapter(context, geocoder)
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = deviceTrackListAdapter

        deviceTrackListIndexAdapter = DeviceTrackListIndexAdapter()
        indexRecyclerView = findViewById(R.id.index_recycler_view)
        indexRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        indexRecyclerView.adapter = deviceTrackListIndexAdapter
    }

    private fun setupListeners() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // This runs for every scroll delta, including programmatic scrolls, so the index
                // highlight follows the top visible row.
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                deviceTrackListIndexAdapter.syncSelectedIndex(firstVisibleItemPosition)
            }
        })

        // An offset of 0 pins the chosen entry to the top of the list.
        deviceTrackListIndexAdapter.indexClickListener = { index -> layoutManager.scrollToPositionWithOffset(index, 0) }
    }

    private fun postBottomSheetSetup() {
        val fixedHeight = resources.getDimensionPixelSize(R.dimen.track_list_collapsed_height)
        // This is posted rather than run now because BottomSheetBehavior.from needs the layout
        // params the parent assigns once the view is added. fixedHeight becomes the list height
        // while collapsed.
        post(BottomSheetInitializer(this, LayoutParams.MATCH_PARENT, fixedHeight))
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Press feedback is applied before children see the event, and super is always called, so
        // touches still reach the list and the sheet.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (ViewUtils.isTouchInside(titleContainer, ev)) {
                // selected colors
                titleContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.track_sheet_title_pressed))
                titleContainerBar.setBackgroundColor(ContextCompat.getColor(context, R.color.track_sheet_bar_pressed))
                TAG.withTag().debug("set selected color for titleContainer when action down")
            }
        }
        // During a drag the sheet callback owns the colors and resets them on its next state
        // change, so ACTION_UP leaves them alone.
        if (ev.action == MotionEvent.ACTION_UP) {
            val behavior = bottomSheetBehavior
            if (behavior == null) {
                // normal colors
                titleContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.track_sheet_title_normal))
                titleContainerBar.setBackgroundColor(ContextCompat.getColor(context, R.color.track_sheet_bar_normal))
                TAG.withTag().debug("set selected color for titleContainer when action up")
            } else if (behavior.state != BottomSheetBehavior.STATE_DRAGGING) {
                titleContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.track_sheet_title_normal))
                titleContainerBar.setBackgroundColor(ContextCompat.getColor(context, R.color.track_sheet_bar_normal))
                TAG.withTag().debug("set selected color for titleContainer when action up")
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * All four views are hidden first so only one state shows. The index list appears here only if
     * the sheet is already expanded; otherwise the callback reveals it on expansion.
     */
    fun showEntities(entityList: List<DeviceTrackEntity>) {
        entities = entityList
        loadingTv.visibility = INVISIBLE
        noDataTv.visibility = INVISIBLE
        recyclerView.visibility = INVISIBLE
        indexRecyclerView.visibility = INVISIBLE
        if (entityList.isEmpty()) {
            noDataTv.visibility = VISIBLE
        } else {
            recyclerView.visibility = VISIBLE
            val behavior = bottomSheetBehavior
            if (behavior != null && behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                indexRecyclerView.visibility = VISIBLE
            }
            deviceTrackListAdapter.setEntityList(entityList)
            // The main list and the index highlight are reset to the first entry for new data.
            layoutManager.scrollToPositionWithOffset(0, 0)
            deviceTrackListIndexAdapter.setEntityList(entityList)
            deviceTrackListIndexAdapter.syncSelectedIndex(0)
        }
    }

    /**
     * Entities and adapters are kept, so scrollToItem still works on the previous list.
     */
    fun showLoading() {
        loadingTv.visibility = VISIBLE
        noDataTv.visibility = INVISIBLE
        recyclerView.visibility = INVISIBLE
        indexRecyclerView.visibility = INVISIBLE
    }

    fun scrollToItem(index: Int) {
        // Out-of-range indices, including any index into an empty list, return without changing
        // anything.
        if (index < 0 || index >= entities.size) return

        // The selection is applied even when no sheet behavior exists yet.
        deviceTrackListAdapter.selectPosition(index)

        val behavior = bottomSheetBehavior ?: return
        // Partly visible at an edge (for example first visible 5 but first completely visible 6,
        // with index 5): scrollToPosition moves the least distance needed to show it fully.
        // Entirely off-screen: the entry is pinned to the top. Already fully visible: no scroll.
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition =
                layoutManager.findLastVisibleItemPosition()
            val firstCompletelyVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition()
            val lastCompletelyVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition()
            if (firstVisiblePosition == index && firstCompletelyVisiblePosition != index || lastVisiblePosition == index && lastCompletelyVisiblePosition != index) {
                layoutManager.scrollToPosition(index)
            } else if (firstCompletelyVisiblePosition > index || lastCompletelyVisiblePosition < index) {
                layoutManager.scrollToPositionWithOffset(index, 0)
            }
        } else {
            // collapse the sheet, then scroll once the list has been resized
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            recyclerView.setOnSizeChangedListener {
                // The listener clears itself, so only the first resize after collapsing triggers
                // the scroll.
                recyclerView.setOnSizeChangedListener(null)
                TAG.withTag().debug("scroll To position(%d) after size changed", index)
                layoutManager.scrollToPositionWithOffset(index, 0)
            }
        }
        // The index list is visible only when expanded, so its highlight is synced only in that
        // state.
        if (behavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            deviceTrackListIndexAdapter.syncSelectedIndex(index)
        }
    }

    /**
     * The listener receives the position of the tapped entry from the adapter.
     */
    fun setOnItemSelectedListener(listener: (index: Int) -> Unit) {
        deviceTrackListAdapter.itemClickListener = listener
    }

    /**
     * Holds the two list heights for the callback; run stores the behavior back into listView,
     * which turns on the sheet-dependent branches.
     */
    private class BottomSheetInitializer(
        private val listView: DeviceTrackListView,
        private val matchHeight: Int,
        private val fixedHeight: Int
    ) : Runnable {
        override fun run() {
            val bottomSheetBehavior = BottomSheetBehavior.from(listView)
            bottomSheetBehavior.addBottomSheetCallback(BottomSheetHeightCallback())
            listView.bottomSheetBehavior = bottomSheetBehavior
        }

        private inner class BottomSheetHeightCallback : BottomSheetBehavior.BottomSheetCallback() {
            /**
             * Starts at 0, so onSlide does nothing until onStateChanged has recorded DRAGGING.
             */
            private var currentState = 0

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // slideOffset runs from 0 when collapsed to 1 when expanded. Past 0.01 while
                // dragging, the list grows to full height so content fills the sheet as it opens.
                if (currentState == BottomSheetBehavior.STATE_DRAGGING && slideOffset > 0.01) {
                    val params = listView.recyclerView.layoutParams
                    // The height is compared first so the layout params are reassigned only when
                    // the height actually changes.
                    if (params.height == fixedHeight) {
                        params.height = matchHeight
                        listView.recyclerView.layoutParams = params
                        TAG.withTag().debug("set RecyclerView's height = MATCH_PARENT when scroll")
                    }
                }
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                currentState = newState
                val params = listView.recyclerView.layoutParams
                // Shrinking back to fixedHeight resizes the list, which fires the size listener
                // set by scrollToItem.
                if (currentState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (params.height == matchHeight) {
                        params.height = fixedHeight
                        listView.recyclerView.layoutParams = params
                        TAG.withTag().debug("set RecyclerView's height = FIXED when collapsed")
                    }
                } else if (currentState == BottomSheetBehavior.STATE_EXPANDED) {
                    if (params.height == fixedHeight) {
                        params.height = matchHeight
                        listView.recyclerView.layoutParams = params
                        TAG.withTag().debug("set RecyclerView's height = MATCH_PARENT when expanded")
                    }
                }
                if (currentState == BottomSheetBehavior.STATE_DRAGGING) {
                    listView.titleContainer.setBackgroundColor(ContextCompat.getColor(listView.context, R.color.track_sheet_title_pressed))
                    listView.titleContainerBar.setBackgroundColor(ContextCompat.getColor(listView.context, R.color.track_sheet_bar_pressed))
                    TAG.withTag().debug("set selected color for titleContainer when state dragging")
                } else {
                    listView.titleContainer.setBackgroundColor(ContextCompat.getColor(listView.context, R.color.track_sheet_title_normal))
                    listView.titleContainerBar.setBackgroundColor(ContextCompat.getColor(listView.context, R.color.track_sheet_bar_normal))
                    TAG.withTag().debug("set normal color for titleContainer when state = %d", currentState)
                }
                // The index list is toggled only while the no-data message is hidden.
                if (listView.noDataTv.visibility == INVISIBLE) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        listView.indexRecyclerView.visibility =
                            VISIBLE
                    } else {
                        listView.indexRecyclerView.visibility =
                            INVISIBLE
                    }
                }
            }
        }
    }
}
