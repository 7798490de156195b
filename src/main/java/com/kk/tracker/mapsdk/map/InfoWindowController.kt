/*
 * Shows one info-window fragment at a time inside a container view on the given parent, positioned
 * over the window's LatLng. The constructor creates or reuses the container. attachTo supplies the
 * map and registers this object as the map's gesture and click listener; until then, positioning
 * does nothing. show swaps the fragment in and reveals the container, and dismiss hides the
 * container and removes the fragment. After release, show and dismiss return early because the
 * view is null. The position is recomputed on layout, on the first draw after show, and at gesture
 * start and end.
 */
package com.kk.tracker.mapsdk.map

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import app.core.R
import app.device.probe.FragmentUtils
import com.kk.framework.core.ui.layout.DisallowInterceptFrameLayout
import com.kk.tracker.mapsdk.map.model.InfoWindow
import com.kk.tracker.mapsdk.map.model.LatLng2

class InfoWindowController(
    private val fragmentManager: FragmentManager,
    parentView: FrameLayout
) : CommonMap.OnMapClickListener, CommonMap.OnMapGestureListener {
    private var containerView: ViewGroup = parentView
    private var commonMap: CommonMap? = null
    private var infoWindow: InfoWindow? = null
    private var infoWindowView: View? = null

    init {
        addContainerView(parentView)
    }

    private fun addContainerView(group: ViewGroup) {
        // The container is found by a fixed id, so a parent that already holds one is reused
        // instead of getting a second; a reused container gets no layout listener here.
        val containerId = R.id.mapsdk_info_window_container
        var containerView: View? = group.findViewById(containerId)
        if (containerView == null) {
            val context = group.context
            val container = DisallowInterceptFrameLayout(context)
            container.disallowParentIntercept = true
            container.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            container.visibility = View.INVISIBLE
            container.id = containerId
            group.addView(container)
            containerView = container
            // Each layout pass, for example when the fragment's content changes size, places the
            // container again for the current info window.
            container?.viewTreeObserver?.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    updatePosition(infoWindow, infoWindowView)
                }

            })
        }
        FragmentUtils.removeFragmentById(fragmentManager, containerId)
        infoWindowView = containerView
    }

    private fun hideInfoWindow2(infoWindow: InfoWindow?, view: View?) {
        if (view == null) {
            return
        }
        view.visibility = View.INVISIBLE
        if (infoWindow != null) {
            FragmentUtils.removeFragment(fragmentManager, infoWindow.fragment)
        }
    }

    private fun showInfoWindow(infoWindow: InfoWindow, view: View?) {
        if (view == null) {
            return
        }
        this.infoWindow = infoWindow
        FragmentUtils.replaceFragmentNow(fragmentManager, infoWindow.fragment, view.id)
        // Width and height are only known after measuring, so the position is set once on the next
        // draw, and the listener then removes itself.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                updatePosition(infoWindow, view)
                view.viewTreeObserver.removeOnPreDrawListener(this)
                return true
            }

        })
        view.visibility = View.VISIBLE
    }

    private fun isInfoWindowVisible(): Boolean {
        return infoWindowView?.visibility == View.VISIBLE
    }

    private fun updatePosition(infoWindow: InfoWindow?, view: View?) {
        val map = commonMap
        if (infoWindow == null || view == null || map == null) {
            return
        }

        // The anchor fractions choose which point of the view sits on the LatLng. With the LatLng
        // at screen (500, 800), a 200x100 view, anchor (0.5, 1.0) and zero offsets, x = 500 - 100
        // = 400 and y = 800 - 100 = 700, so the bottom center touches the point.
        val point = map.getProjection().toScreenLocation(infoWindow.latLng)
        val w = view.width
        val h = view.height
        val x = point.x - (w * infoWindow.anchorX).toInt() + infoWindow.offsetX
        val y = point.y - (h * infoWindow.anchorY).toInt() + infoWindow.offsetY
        view.x = x.toFloat()
        view.y = y.toFloat()
    }

    fun attachTo(commonMap: ListenerMap) {
        this.commonMap = commonMap
        commonMap.setInternalGestureListener(this)
        commonMap.setInternalClickListener(this)
    }

    fun dismiss() {
        hideInfoWindow2(infoWindow, infoWindowView)
        infoWindow = null
    }

    fun release() {
        infoWindowView = null
        commonMap = null
    }

    fun show(infoWindow: InfoWindow) {
        // If the same window (by equals) is already visible, nothing is done. A different visible
        // window is dismissed first, so its fragment is removed before the new one is put in.
        if (isInfoWindowVisible() && infoWindow == this.infoWindow) {
            return
        }
        if (isInfoWindowVisible()) {
            dismiss()
        }
        showInfoWindow(infoWindow, infoWindowView)
    }

    /// Listener
    override fun onMapClick(latLng: LatLng2) {
    }

    /**
     * Repositions when a gesture starts and again when it ends.
     */
    override fun onGestureStart() {
        if (isInfoWindowVisible()) {
            updatePosition(infoWindow, infoWindowView)
        }
    }

    override fun onGestureEnd() {
        if (isInfoWindowVisible()) {
            updatePosition(infoWindow, infoWindowView)
        }
    }
}
