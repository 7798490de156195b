/*
 * Adds the map fragment from MapFragmentFactory to a FragmentActivity and checks that the
 * CommonMap it hands back drives the SDK map beneath it. Points go in and come back in WGS-84,
 * while the SDK's markers, circles and camera hold GCJ-02. The map opens on the saved last
 * location, and a marker tap reaches the click listener with the marker's extra Bundle. clear
 * removes markers, circles and the info window fragment.
 */
package com.kk.tracker.mapsdk.map

import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.core.AppContext
import app.core.R
import app.device.probe.AppContextHolder
import app.geo.coords.CoordTransform
import app.location.LastLocationCache
import com.amap.api.maps.SupportMapFragment
import com.kk.tracker.mapsdk.map.model.CameraUpdates
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.InfoWindow
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerIcons
import com.kk.tracker.mapsdk.map.model.MarkerOptions2
import map.location.model.LocationInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapFragmentFactoryTest {
    /**
     * Advances the looper clock by 100 ms, so delayed map work such as the load callback also
     * runs.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    private fun tap(view: View, x: Float, y: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun mapBecomesReadyAndCommonMapCallsReachTheMapInGcj02() {
        val app = RuntimeEnvironment.getApplication()
        // Fills both static app context holders before any map code runs.
        AppContext.init(app)
        AppContextHolder.init(app)
        // A last fix at 39.9, 116.39 in WGS-84, which the map is expected to open on.
        LastLocationCache.saveLastLocation(app, object : LocationInfo {
            override val locationCode = LocationInfo.GPS_LOCATION_SUCCESS
            override val latitude = 39.9
            override val longitude = 116.39
            override val city: String? = null
            override val address: String? = null
            override val accuracy = 10f
        })
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val mapFragment = MapFragmentFactory.createEnhancedFragment()
        var map: CommonMap? = null
        var loaded = false
        // The load listener is set inside onMapReady, so the ready callback has to come before the
        // map loads for loaded to turn true.
        mapFragment.getMapAsync(object : MapReadyCallback {
            override fun onMapReady(mapView: MapView, commonMap: CommonMap) {
                map = commonMap
                commonMap.setOnMapLoadedListener(object : CommonMap.OnMapLoadedListener {
                    override fun onMapLoaded() {
                        loaded = true
                    }
                })
            }
        })
        // commitNow attaches the fragment at once, so only the idle below is left before the map
        // is ready.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, mapFragment.fragment).commitNow()
        idle()
        val commonMap = map!!
        assertTrue(loaded)
        // The SDK's own map fragment sits in the mapsdk container among the wrapper's child
        // fragments.
        val amapFragment = mapFragment.fragment.childFragmentManager
            .findFragmentById(R.id.mapsdk_fragment_container) as SupportMapFragment
        val amap = amapFragment.map

        // The map opens on the cached last location at zoom 16, with the default UI settings.
        val lastGcj = CoordTransform.wgs84ToGcj02(39.9, 116.39)
        // The saved WGS-84 fix shows up in the camera as its GCJ-02 value, to within 1e-9.
        assertEquals(lastGcj[0], amap.cameraPosition.target.latitude, 1e-9)
        assertEquals(lastGcj[1], amap.cameraPosition.target.longitude, 1e-9)
        assertEquals(16f, amap.cameraPosition.zoom)
        assertTrue(amap.uiSettings.isCompassEnabled)
        assertFalse(amap.uiSettings.isScaleControlsEnabled || amap.uiSettings.isZoomControlsEnabled)

        val point = LatLng2(31.2397, 121.4997)
        val gcj = CoordTransform.wgs84ToGcj02(point.latitude, point.longitude)
        val icon = View(activity).apply { minimumWidth = 20; minimumHeight = 20 }
        // A marker added without extra info gives null extra data.
        assertNull(commonMap.addMarker(MarkerOptions2().apply { setPosition(point); setIcon(MarkerIcons.fromView(icon)) }).getExtraData())
        commonMap.addMarker(MarkerOptions2().setExtraInfo(Bundle().apply { putInt("KEY_POSITION", 7) }).apply {
            setPosition(point)
            setIcon(MarkerIcons.fromView(icon))
        })
        commonMap.addCircle(CircleOptions2().center(point).radius(500))
        commonMap.moveCamera(CameraUpdates.moveTo(point))
        // Index 0 is the first marker; both markers were placed at the same converted point.
        assertEquals(gcj[0], amap.mapScreenMarkers[0].position.latitude, 1e-9)
        assertEquals(gcj[1], amap.circles.single().center.longitude, 1e-9)
        assertEquals(gcj[0], amap.cameraPosition.target.latitude, 1e-9)
        // Read back through CommonMap, the camera target is WGS-84 again and equals the point
        // given.
        assertEquals(point.longitude, commonMap.getCameraPosition().target.longitude, 1e-9)

        // A tap on the marker (centred, anchored at its bottom middle) reports it with its data.
        var clicked = -1
        commonMap.setOnMarkerClickListener(object : CommonMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: MapMarker): Boolean {
                clicked = marker.getExtraData()!!.getInt("KEY_POSITION")
                return true
            }
        })
        val area = amapFragment.requireView()
        // The camera is centred on the point and the 20 px icon is anchored at its bottom middle,
        // so 10 px above the centre is the middle of the icon. Both markers share this spot; the
        // expected 7 is the second marker's data.
        tap(area, area.width / 2f, area.height / 2f - 10)
        assertEquals(7, clicked)

        val window = Fragment()
        commonMap.showInfoWindow(InfoWindow(point, window))
        // Showing the info window adds its fragment.
        assertTrue(window.isAdded)
        commonMap.clear()
        // clear removes the info window fragment along with every marker and circle.
        assertFalse(window.isAdded)
        assertTrue(amap.mapScreenMarkers.isEmpty() && amap.circles.isEmpty())
    }
}
