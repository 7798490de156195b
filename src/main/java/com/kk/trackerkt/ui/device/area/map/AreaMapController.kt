/*
 * Draws a geofence area on a map as a filled circle around a center marker, adds a marker for the
 * user's own position, and turns long-presses on the map into coordinates and reverse-geocoded
 * addresses for the caller. init must run first: it stores the context, creates the geocoder,
 * starts a location client and asks the map fragment for the map, whose onMapReady then installs
 * the load, marker-click and long-press listeners. Nothing is drawn until the map reports it has
 * loaded, so a center, radius or user position set earlier is kept in fields and drawn from
 * onMapLoaded. deinit releases everything and clears the flag, so init can run again.
 */
package com.kk.trackerkt.ui.device.area.map

import android.content.Context
import com.kk.android.tracker.jllt.R
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.GeocoderFactory
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import com.kk.tracker.mapsdk.map.CommonMap
import com.kk.tracker.mapsdk.map.MapFragment2
import com.kk.tracker.mapsdk.map.MapReadyCallback
import com.kk.tracker.mapsdk.map.MapView
import com.kk.tracker.mapsdk.map.model.BitmapDescriptorFactory
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.CameraUpdateFactory
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerOptions2
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.common.helper.MapApiTracker
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import app.device.probe.LocationUtils
import app.log.debug
import app.location.LocationClient
import app.location.LocationClientFactory
import app.location.LocationOption
import map.location.model.LocationInfo

class AreaMapController : MapReadyCallback {

    private var context: Context? = null
    private var mapView: MapView? = null
    private var commonMap: CommonMap? = null
    private var geocoder: Geocoder? = null
    private var locationClient: LocationClient? = null

    private var userMarker: MapMarker? = null
    private var centerMarker: MapMarker? = null
    private var radiusCircle: Circle2? = null

    private var userPosition: LatLng2? = null  // 用户当前的位置，如果定位成功才存储，否则为空
    /**
     * Kept so that a user marker recreated by drawUserLocation gets the last rotation passed to
     * setMarkerRotation.
     */
    private var markerRotation = 0f

    /**
     * Stored so onMapLoaded can draw an area that was set before the map finished loading; the 0.0
     * and 0 defaults are never drawn because of the hasCenter and hasRadius checks.
     */
    private var centerLatitude: Double = 0.0
    private var centerLongitude: Double = 0.0
    private var radius: Int = 0

    /**
     * Both flags must be true before drawing, which tells "not set yet" apart from a real
     * coordinate of 0.0.
     */
    private var hasCenter = false
    private var hasRadius = false
    /**
     * True at start and after every setCenterPosition; drawCircleOverlay clears it once it moves
     * the camera, so changing only the radius redraws the circle without moving the view.
     */
    private var cameraPending = true

    private var locationCallback: LocationCallback? = null
    private var positionCallback: PositionCallback? = null

    /**
     * Guards only centerMarker, which drawCircleOverlay, drawUserLocation and deinit all touch;
     * init and deinit additionally synchronize on the instance itself.
     */
    private val lock = Object()
    private var initialized = false
    private var mapLoaded = false
    /**
     * The "latitude,longitude" text of the newest long-press; each reverse-geocode reply compares
     * its own key with it to drop stale answers.
     */
    private var lastLongClickPosition: String? = null

    /**
     * Receives the first valid live fix with its address and city; locating stops after that fix.
     */
    interface LocationCallback {
        fun onLocation(latitude: Double, longitude: Double, address: String?, city: String?)
    }

    /**
     * onLongClick fires at once with the pressed point; onReverseGeocoded fires later only for the
     * newest press, with a null address when geocoding failed.
     */
    interface PositionCallback {
        fun onLongClick(latitude: Double, longitude: Double)
        fun onReverseGeocoded(latitude: Double, longitude: Double, address: String?)
    }

    /**
     * Replaces the radius circle and center marker with new ones at the given point. It returns
     * early unless the context is set, the map has loaded, the radius is above zero and both
     * center and radius have been set; for example setRadiusValue(500) before any center only
     * stores 500, and the circle appears once setCenterPosition is called.
     */
    private fun drawCircleOverlay(latitude: Double, longitude: Double, radius: Int) {
        val context = this.context
        if (context == null || !mapLoaded || radius <= 0 || !hasRadius || !hasCenter) {
            debug("context is null, or map is loading, or data is empty")
            return
        }
        debug("drawCircleOverlay")
        val latLng = LatLng2(latitude, longitude)

        // The old circle is removed first so repeated calls leave only one circle on the map.
        if (radiusCircle != null) {
            radiusCircle!!.remove()
            radiusCircle = null
        }

        val commonMap = this.commonMap
        if (commonMap != null) {
            val options = CircleOptions2().apply {
                fillColor(context.getColor(R.color.backgroundColorAlpha))
                radius(radius)
                center(latLng)
            }
            radiusCircle = commonMap.addCircle(options)
        }

        synchronized(lock) {
            if (centerMarker != null) {
                centerMarker!!.remove()
                centerMarker = null
            }

            if (commonMap != null) {
                val options = MarkerOptions2().apply {
                    setAnchor(0.5F, 0.5F)
                    setPosition(latLng)
                    setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_geo_center))
                }
                centerMarker = commonMap.addMarker(options)
            }
        }

        // The camera moves only on the first draw after a center change, zoomed by
        // DisplayFormatter.getTextScale(radius).
        if (cameraPending) {
            cameraPending = false
            commonMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, DisplayFormatter.getTextScale(radius)))
        }
    }

    /**
     * Recreates the user marker at userPosition with the current markerRotation; it does nothing
     * until the map has loaded and a position is known.
     */
    private fun drawUserLocation() {
        val userPosition = this.userPosition
        if (!mapLoaded || userPosition == null) {
            debug("map is loading, or userPosition is null")
            return
        }
        debug("drawUserLocation")

        if (userMarker != null) {
            userMarker!!.remove()
            userMarker = null
        }

        val commonMap = this.commonMap
        if (commonMap != null) {
            val options = MarkerOptions2().apply {
                setAnchor(0.5F, 0.5F)
                setRotation(markerRotation)
                setPosition(userPosition)
                setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_user_location))
            }
            userMarker = commonMap.addMarker(options)
        }

        synchronized(lock) {
            // 重新绘制围栏中心坐标点
            centerMarker?.refresh()
        }
    }

    /**
     * Shows the cached fix straight after the map loads, before a live fix arrives; it needs
     * location permission and an enabled location service, and it does not call locationCallback.
     */
    private fun drawLastKnownLocation() {
        val context = this.context
        val commonMap = this.commonMap
        val locationClient = this.locationClient
        if (context == null || commonMap == null || locationClient == null) {
            debug("context is null, or commonMap is null, or locationClient is null")
            return
        }

        if (!LocationUtils.hasLocationPermission(context) || !LocationUtils.isLocationEnabled(context)) {
            debug("missing location permission, or location service do not open")
            return
        }

        val location = locationClient.getLastKnownLocation()
        if (location == null) {
            debug("location is null, not need to draw user location")
            return
        }

        val locType = location.locationCode
        val latitude = location.latitude
        val longitude = location.longitude
        debug("locType = %d, latitude = %f, longitude = %f", locType, latitude, longitude)

        // 只有定位类型为1~4时才使用上次的位置
        if (locType == 1 || locType == 2 || locType == 3 || locType == 4) {
            debug("draw user location with last position(%f, %f)", latitude, longitude)
            userPosition = LatLng2(latitude, longitude)
            drawUserLocation()
        }
    }

    /**
     * Updates are ignored while mapView is null, which is before onMapReady and after deinit.
     * Invalid fixes are skipped and locating continues until a valid one arrives.
     */
    private val locationListener = object : LocationClient.LocationListener {
        override fun onLocationChanged(location: LocationInfo) {
            if (mapView == null) {
                return
            }

            val locType = location.locationCode
            val latitude = location.latitude
            val longitude = location.longitude
            val address = location.address
            val city = location.city
            debug("locType = %d, latitude = %f, longitude = %f, address = %s, city= %s, accuracy = %f", locType, latitude, longitude, address.toString(), city.toString(), location.accuracy)
            if (location.isValid) {
                userPosition = LatLng2(latitude, longitude)
                drawUserLocation()
                locationCallback?.onLocation(latitude, longitude, address, city)

                // 获取一次位置后，停止定位
                locationClient?.stopLocation()
            }
        }
    }

    /**
     * Requests addresses and GPS first, with the GPS timeout and update interval taken from
     * AppConstants. The listener is registered before startLocation so updates from the start
     * reach it.
     */
    private fun initLocationClient(context: Context) {
        val builder = LocationOption.LocationOptionBuilder()
        builder.setEnabled(true)
        builder.setNeedAddress(true)
        builder.setGpsFirst(true)
        builder.setGpsFirstTimeout(AppConstants.timeoutMillis)
        builder.setInterval(AppConstants.delayMillis)
        val options = builder.build()

        val locationClient = LocationClientFactory.createLocationClient(context)
        locationClient.setOption(options)
        locationClient.registerListener(locationListener)
        this.locationClient = locationClient
        locationClient.startLocation()
    }

    /**
     * Reports the pressed point to the caller at once, then reverse-geocodes it and records
     * success or failure in MapApiTracker.
     */
    private fun onLongClick(latLng: LatLng2) {
        debug("long Click, latitude = %f, longitude = %f", latLng.latitude, latLng.longitude)
        // The key is built from the exact doubles, so presses A then B with A's reply arriving
        // last drop A's address, while two presses at identical coordinates count as the same
        // press.
        val currentPosition = "${latLng.latitude},${latLng.longitude}"
        lastLongClickPosition = currentPosition

        positionCallback?.onLongClick(latLng.latitude, latLng.longitude)

        geocoder?.reverseGeocode(latLng.latitude, latLng.longitude, object : Geocoder.GeocodeCallback {
            override fun onResult(result: GeocodeResult) {
                var address: String? = null
                if (result.isValid) {
                    val latitude = result.latitude
                    val longitude = result.longitude
                    address = result.formattedAddress
                    debug("ReverseGeocodeResult, latitude = %f, longitude = %f, address = %s", latitude, longitude, address.toString())
                    MapApiTracker.instance.setReverseGeocodeTracking(true)
                } else {
                    debug("ReverseGeocodeResult, result failed")
                    MapApiTracker.instance.setReverseGeocodeTracking(false)
                }

                // 与最新的长按位置进行对比，如果是最新的，则直接返回给UI，否则丢弃
                if (lastLongClickPosition == currentPosition) {
                    debug("ReverseGeocodeResult, long click position is latest, callback immediately")
                    positionCallback?.onReverseGeocoded(latLng.latitude, latLng.longitude, address)
                } else {
                    debug("ReverseGeocodeResult, long click position is too old, so discard this result")
                }
            }
        })
    }

    /**
     * Callable before the map is ready; the value is then applied when the user marker is next
     * created.
     */
    fun setMarkerRotation(rotation: Float) {
        markerRotation = rotation
        userMarker?.setRotateAngle(rotation)
        centerMarker?.refresh()  // 重新绘制围栏中心坐标点
    }

    /**
     * Only stores the map and installs listeners; drawing waits for onMapLoaded.
     */
    override fun onMapReady(mapView: MapView, commonMap: CommonMap) {
        debug("onMapReady")
        this.mapView = mapView
        this.commonMap = commonMap

        commonMap.setOnMapLoadedListener(object : CommonMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                debug("onMapLoaded")
                // mapLoaded is set before the draw calls because each of them checks it.
                // drawUserLocation also covers a position stored by the live listener before
                // loading finished.
                mapLoaded = true
                drawLastKnownLocation()
                // 如果已经有位置和半径的话，地图加载完成后需要再重新绘制一次
                drawCircleOverlay(centerLatitude, centerLongitude, radius)
                drawUserLocation()
            }
        })

        // Every marker tap is answered with true by MarkerClickListener.
        commonMap.setOnMarkerClickListener(MarkerClickListener())

        commonMap.setOnMapLongClickListener(object : CommonMap.OnMapLongClickListener {
            override fun onMapLongClick(latLng: LatLng2) {
                onLongClick(latLng)
            }
        })
    }

    /**
     * A second call without an init in between only logs. Center, radius and their flags are kept,
     * so after init again the same area is redrawn once the new map loads.
     */
    @Synchronized
    fun deinit() {
        if (initialized) {
            debug("deinit")
            initialized = false
            geocoder?.destroy()
            geocoder = null
            locationClient?.unregisterListener(locationListener)
            locationClient?.stopLocation()
            locationClient = null
            commonMap?.clear()
            mapLoaded = false
            radiusCircle = null
            userMarker = null
            synchronized(lock) {
                centerMarker = null
            }
            commonMap = null
            mapView = null
            context = null
        } else {
            debug("already deinit")
        }
    }

    /**
     * A second call is ignored until deinit; getMapAsync leads to onMapReady on this instance.
     */
    @Synchronized
    fun init(context: Context, iMapFragment: MapFragment2) {
        if (!initialized) {
            debug("init")
            initialized = true
            this.context = context
            geocoder = GeocoderFactory.createGeocoder(context)
            initLocationClient(context)
            iMapFragment.getMapAsync(this)
        } else {
            debug("already init")
        }
    }

    /**
     * Marks the camera as pending so the next successful draw centers the view on this point.
     */
    fun setCenterPosition(latitude: Double, longitude: Double) {
        hasCenter = true
        centerLatitude = latitude
        centerLongitude = longitude
        cameraPending = true
        drawCircleOverlay(latitude, longitude, radius)
    }

    /**
     * A radius of zero or below is stored, but drawCircleOverlay then returns without drawing.
     */
    fun setRadiusValue(radius: Int) {
        hasRadius = true
        this.radius = radius
        drawCircleOverlay(centerLatitude, centerLongitude, radius)
    }

    fun setLocationCallback(callback: LocationCallback?) {
        locationCallback = callback
    }

    fun setPositionCallback(callback: PositionCallback?) {
        positionCallback = callback
    }
}
