/*
 * Checks the map tab with three bound devices. Two devices standing 5 m apart share one marker,
 * while the expired third gets its own. An area shows as one circle with the given centre and
 * radius, and tapping a marker opens the card for what it stands for. gcj converts a device's last
 * seeded WGS-84 point to GCJ-02, and near compares positions on the map within 1e-9 degrees.
 */
package com.kk.trackerkt.ui.map

import app.geo.coords.CoordTransform
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.LatLng
import com.kk.trackerkt.AppTest
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.ui.SplashActivity
import com.kk.trackerkt.ui.TrackerActivity
import com.kk.trackerkt.viewmodel.DeviceAreaViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MapFragmentTest : AppTest() {

    /** The GCJ-02 point of a device's last seeded position (the server keeps WGS-84). */
    private fun gcj(deviceId: Long): LatLng = (field(seeded(deviceId), "points") as List<*>).last()!!
            .let { CoordTransform.wgs84ToGcj02(field(it, "lat") as Double, field(it, "lng") as Double) }.let { LatLng(it[0], it[1]) }

    /**
     * A tolerance of 1e-9 degrees only absorbs floating-point rounding, so a marker must sit on a
     * device's point, not merely close to it.
     */
    private fun near(a: LatLng, b: LatLng) = Math.abs(a.latitude - b.latitude) < 1e-9 && Math.abs(a.longitude - b.longitude) < 1e-9

    @Test
    fun mapTabShowsGroupedDevicesAreasAndTheTappedDevicesCard() {
        // 咪咪 (1002) stands 5 m north of 旺财 (1001); the third device (1003, expired, no wearer) in Hangzhou.
        val wangcai = (field(seeded(1001), "points") as List<*>).last()!!
        val mimi = (field(seeded(1002), "points") as List<*>).last()!!
        // 0.000045 degrees of latitude is about 5 m (one degree is about 111 km); the test expects
        // the two devices at that distance to share one marker.
        field(mimi, "lat", field(wangcai, "lat") as Double + 0.000045)
        field(mimi, "lng", field(wangcai, "lng"))
        logIn("13800001201")
        listOf("862810040000017", "862810040000025", "862810040000033").forEach(::bind)
        assertTrue(viewModel(DeviceAreaViewModel::class.java).createDeviceArea(1001, DeviceAreaEntity(name = "家", address = "北京市朝阳区",
                latitude = 39.924, longitude = 116.481, radius = 200, enable = 1)).await().isSuccess)
        val main = launch<SplashActivity>().next<TrackerActivity>()
        val map = mapOf(main)
        waitUntil { map.map.mapScreenMarkers.size == 2 && map.map.circles.isNotEmpty() }
        settle()
        val markers = map.map.mapScreenMarkers
        assertEquals(2, markers.size)
        // The shared marker must sit on one of the two devices' points; which of the two is not
        // fixed.
        val pair = markers.single { near(it.position, gcj(1001)) || near(it.position, gcj(1002)) }
        val hangzhou = markers.single { near(it.position, gcj(1003)) }
        val circle = map.map.circles.single()
        // The area was created with WGS-84 coordinates and is expected on the map converted to
        // GCJ-02.
        assertTrue(near(circle.center, CoordTransform.wgs84ToGcj02(39.924, 116.481).let { LatLng(it[0], it[1]) }))
        assertEquals(200.0, circle.radius, 0.0)

        tap(map, pair)
        assertTrue(texts(main).toString(), texts(main).containsAll(listOf("旺财", "咪咪")))
        map.map.moveCamera(CameraUpdateFactory.newLatLng(hangzhou.position))
        tap(map, hangzhou)
        assertTrue(texts(main).toString(), texts(main).contains("服务已到期，续费后可查看位置"))
        // The expired device's card replaces the pair's card, so 旺财 is no longer shown.
        assertFalse(texts(main).contains("旺财"))
    }
}
