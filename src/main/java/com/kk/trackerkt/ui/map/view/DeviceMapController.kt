/*
 * Keeps a map view in step with a device list, per-device safe-area circles and the phone user's
 * own position. init starts a location client and asks the fragment for the map. onMapReady
 * installs the click, gesture and load listeners, and onMapLoaded replays every drawing step.
 * setEntities merges nearby devices into groups, redraws one marker per group, sorts off-screen
 * groups into left, top, right and bottom lists for the edge listener, and may move the camera.
 * The drawing methods check the initialized and mapLoaded flags, so calls made before the map
 * loads are deferred until onMapLoaded. Marker views load asynchronously, and renderVersion
 * discards views from an earlier redraw.
 */
package com.kk.trackerkt.ui.map.view

import android.content.Context
import android.os.Bundle
import app.device.probe.LocationUtils
import app.location.LocationClient
import app.location.LocationClientFactory
import app.location.LocationOption
import map.location.model.LocationInfo
import app.log.debug
import app.log.warn
import com.kk.tracker.mapsdk.map.CommonMap
import com.kk.tracker.mapsdk.map.MapFragment2
import com.kk.tracker.mapsdk.map.MapReadyCallback
import com.kk.tracker.mapsdk.map.MapView
import com.kk.tracker.mapsdk.map.ZoomLevelConverter
import com.kk.tracker.mapsdk.map.model.CameraUpdates
import com.kk.tracker.mapsdk.map.model.Circle2
import com.kk.tracker.mapsdk.map.model.CircleOptions2
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerIcons
import com.kk.tracker.mapsdk.map.model.MarkerOptions2
import com.kk.trackerkt.R
import com.kk.trackerkt.data.model.DeviceAreaEntity
import com.kk.trackerkt.data.model.DeviceEntity
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import kotlin.math.abs
import kotlin.math.pow

/**
 * 地图控制器，负责地图绘制、定位等功能.
 */
class DeviceMapController : MapReadyCallback {

    /**
     * Set by init and cleared by deinit; the drawing methods and fetchLastLocation return early
     * while it is null.
     */
    private var context: Context? = null
    private var mapView: MapView? = null
    /**
     * Assigned in onMapReady and nulled in deinit. Several methods dereference it with !! after
     * checking mapLoaded, which only becomes true from a listener registered on this map.
     */
    private var commonMap: CommonMap? = null
    private var locationClient: LocationClient? = null

    // 地图更新版本,用于判断异步 Marker 是否应该显示.
    private var renderVersion: Long = 0L

    // 当地图加载完成时为 true.
    private var mapLoaded = false

    // 当设备的区域发生变化时为 true.
    private var areaDirty = false

    // 当设备区域需要展示在地图视图中时为 true.
    private var devicesVisible = false

    // 用于控制地图是否需要移动.
    private var cameraMovePending = false

    // 当收到设备数据时为 true.
    private var deviceListReady = false

    // 用户当前位置，并非设备位置
    private var userPosition: LatLng2? = null

    /**
     * Last heading passed to setUserRotation; drawUserMarker applies it whenever the user marker
     * is rebuilt.
     */
    private var userRotation = 0f

    /**
     * Set by init and cleared by deinit. Pending marker-view loads and location callbacks check
     * it, so they do nothing after deinit.
     */
    private var initialized = false

    /**
     * Receives the clicked marker's whole group from focusGroupOnMarker; while null, marker clicks
     * are ignored.
     */
    private var entityGroupsListener: ((List<DeviceEntity>) -> Unit)? = null
    /**
     * Is only called from classifyEdgeEntities, so a listener set late hears nothing until the
     * next setEntities call or the next gesture end.
     */
    private var edgeListener: EdgeEntitiesListener? = null

    /**
     * Group markers currently on the map; drawGroupMarkers removes them all and rebuilds them on
     * each call.
     */
    private val deviceMarkers: MutableSet<MapMarker> = HashSet()

    // 所有位于同一坐标的 DeviceEntity 共享一个 MapMarker 实例.
    // 根据此映射关系,可以快速获取任意 DeviceEntity 对应的 MapMarker 进行操作.
    private val markersByEntityId: MutableMap<Long, MapMarker> = HashMap()

    // user location
    private var userMarker: MapMarker? = null
    /**
     * Circles drawn by drawDeviceAreas; it reads and writes them only while holding areaLock.
     */
    private val areaOverlays: MutableSet<Circle2> = HashSet()
    /**
     * Serializes drawDeviceAreas so rebuilding the circles and setting their visibility do not
     * interleave.
     */
    private val areaLock = Any()
    /**
     * Guards cameraMovePending between requestCameraMove and moveCameraToDeviceOrUser.
     */
    private val cameraLock = Any()

    /**
     * Filtered list from the last setEntities call, in input order; moveCameraToDeviceOrUser takes
     * the first out-of-zone device from it.
     */
    private var deviceEntities: List<DeviceEntity> = ArrayList()

    // Include all devices that are located at the same position on map.
    private val entityGroups: MutableList<MutableList<DeviceEntity>> = ArrayList()

    // 同一个组(位于同一坐标)中的设备共享同一个组实例.
    // 根据这一映射关系,可以快速获取任意设备对应的设备组进行遍历查看.
    private val groupsByEntityId: MutableMap<Long, MutableList<DeviceEntity>> = HashMap()
    /**
     * Only the values are drawn; drawDeviceAreas does not read the keys.
     */
    private var areaMap: Map<Long, List<DeviceAreaEntity>> = emptyMap()

    public fun setEntityGroupsListener(listener: ((List<DeviceEntity>) -> Unit)?) {
        this.entityGroupsListener = listener
    }

    public fun setEdgeListener(listener: EdgeEntitiesListener?) {
        this.edgeListener = listener
    }

    // 只关注每个坐标对应的第一个设备是左/上/右/下边缘是否为边缘设备.
    // 即使其他的 DeviceEntity 处于边缘位置, 但对应 MapMarker 在第一个设备处, 也不用处理.
    private fun classifyEdgeEntities() {
        if (!this.initialized) {
            return
        }

        // If edge listener is not set, no need to classify edge entities.
        if (edgeListener == null) {
            return
        }

        // If map is not loaded yet, or deviceList is empty, edge entities should be empty.
        if (!mapLoaded || entityGroups.isEmpty()) {
            // Sends four empty lists instead of returning silently, so the listener drops edge
            // devices it reported earlier.
            edgeListener?.onEdgeEntitiesChanged(
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList()
            )
            return
        }

        // Screen point of the camera target, taken as the view's center point.
        val cameraTarget = commonMap!!.getCameraPosition().target
        val center = commonMap!!.getProjection().toScreenLocation(cameraTarget) ?: return

        // 获取地图控件宽度.
        val mapWidth = center.x * 2
        // Width and height are twice the center coordinates. This holds only while the camera
        // target is drawn at the view's center.
        val mapHeight = center.y * 2
        // Height-to-width slope of the view's diagonals, e.g. 1920 / 1080 ≈ 1.78 for a 1080×1920
        // view.
        val heightRatio = mapHeight.toFloat() / mapWidth

        val leftEntities: MutableList<DeviceEntity> = ArrayList()
        val topEntities: MutableList<DeviceEntity> = ArrayList()
        val rightEntities: MutableList<DeviceEntity> = ArrayList()
        val bottomEntities: MutableList<DeviceEntity> = ArrayList()

        // Point in screen top-left(0,0), bottom-right(mapWidth,mapHeight).
        // We get screen point of group only by the first device entity in it.
        for (group in entityGroups) {
            // Groups are never empty, because setEntities creates each one with an entity in it.
            // The first entity's location stands for the whole group.
            val deviceLocation = group[0].currentLocation
            val deviceLatLng =
                LatLng2(deviceLocation!!.latitude, deviceLocation.longitude)

            // Screen location provided by the map projection.
            val devicePoint = commonMap!!.getProjection().toScreenLocation(deviceLatLng)

            // If screen location of device is null, it means projection system does not work.
            if (devicePoint == null) {
                // A group whose point cannot be projected is left out of all four lists.
                continue
            }

            // Offsets from the center are compared against the two diagonals, so each off-screen
            // point goes to the side whose triangle (center plus two corners, extended outward)
            // contains it.
            val xDiff = abs(devicePoint.x - center.x).toFloat()
            val yDiff = abs(devicePoint.y - center.y).toFloat()
            val limitedXDiff = xDiff * heightRatio
            val limitedYDiff = yDiff / heightRatio

            // Example with center (540, 960) and ratio 1.78: a point at (-100, 500) has xDiff 640
            // and yDiff 460, and 460 ≤ 640×1.78 puts it on the left. A point at (-100, -2000) has
            // yDiff 2960, which fails the left test. It then passes the top test because 640 ≤
            // 2960/1.78 ≈ 1663. On-screen points match no branch.
            if (devicePoint.x < 0 && yDiff <= limitedXDiff) {
                leftEntities.addAll(group)
            } else if (devicePoint.y < 0 && xDiff <= limitedYDiff) {
                topEntities.addAll(group)
            } else if (devicePoint.x > mapWidth && yDiff <= limitedXDiff) {
                rightEntities.addAll(group)
            } else if (devicePoint.y > mapHeight && xDiff <= limitedYDiff) {
                bottomEntities.addAll(group)
            }
        }

        edgeListener?.onEdgeEntitiesChanged(
            leftEntities,
            topEntities,
            rightEntities,
            bottomEntities
        )
    }

    private fun moveCameraToDeviceOrUser() {
        // While this gate fails, cameraMovePending stays set, so a later call from setEntities, a
        // location fix or map load can still perform the move.
        if (!this.initialized || !mapLoaded || !deviceListReady) {
            debug("initialized is false, or map is loading, or deviceList is not initialized")
            return
        }

        synchronized(cameraLock) {
            // Only moves after requestCameraMove has set the flag, and each request moves at most
            // once.
            if (!cameraMovePending) {
                return
            }

            // 尝试定位到超出安全区域的第一个设备.
            val targetEntity = deviceEntities.firstOrNull { entity ->
                entity.hasSafeArea && entity.isBeyondSafetyZone
            }

            // An out-of-zone device is preferred over the user's position. Its marker may not
            // exist yet, because markers are added only after their view loads, so highlight can
            // be skipped.
            targetEntity?.let {
                val currentLatLng = it.currentLocation!!
                val activeLat = currentLatLng.latitude
                val activeLng = currentLatLng.longitude
                commonMap?.moveCamera(CameraUpdates.moveTo(LatLng2(activeLat, activeLng)))
                markersByEntityId[it.deviceId]?.highlight()
                cameraMovePending = false
                debug("tryMoveCameraToDeviceOrUser, move to device(%f, %f)", activeLat, activeLng)
            } ?: run {
                // With no such device and no user position yet, the flag remains set for the next
                // attempt.
                userPosition?.let { pos ->
                    commonMap?.moveCamera(CameraUpdates.moveTo(pos))
                    cameraMovePending = false
                    debug("tryMoveCameraToDeviceOrUser, move to user(%f, %f)", pos.latitude, pos.longitude)
                }
            }
        }
    }

    private fun drawDeviceAreas() {
        val ctx = context
        // If skipped, areaDirty stays true, so the onMapLoaded replay still rebuilds the circles.
        if (!initialized || ctx == null || !mapLoaded) {
            debug("context is null, or map is loading, or deviceAreaMap is null")
            return
        }

        synchronized(areaLock) {
            // Circles are rebuilt only after setAreaMap; showDevices and hideDevices only run the
            // visibility step below.
            if (areaDirty) {
                areaDirty = false

                // Step 1 - Remove all previous added render objects from map.
                for (areaOverlay in areaOverlays) {
                    areaOverlay.remove()
                }
                areaOverlays.clear()
                // Step 2 - Add render objects to map one by one.
                for (deviceAreaList in areaMap.values) {
                    for (areaEntity in deviceAreaList) {
                        val options = CircleOptions2()
                        options.fillColor(ctx.getColor(R.color.color_map_safe_area))
                        options.radius(areaEntity.radius)
                        // Negative z-index places the circles below overlays with a higher
                        // z-index.
                        options.zIndex(-1f)

                        options.center(LatLng2(areaEntity.latitude, areaEntity.longitude))
                        areaOverlays.add(commonMap!!.addCircle(options))
                    }
                }
            }
            // Step 3 - Update render objects' visibility with current control variable.
            for (renderObject in areaOverlays) {
                // Circles are created visible or hidden according to the current devicesVisible,
                // so areas set before showDevices stay hidden.
                renderObject.setVisible(devicesVisible)
            }
        }
    }

    private fun drawGroupMarkers() {
        val ctx = context
        if (!initialized || ctx == null || !mapLoaded) {
            debug("context is null, or map is loading")
            return
        }

        // Bumping the version makes every marker view still loading from an earlier call stale;
        // its load callback compares this value and returns.
        renderVersion++

        // Step 1 - Remove all previous added render objects from map.
        for (marker in deviceMarkers) {
            marker.remove()
        }
        deviceMarkers.clear()
        // The map is refilled only as views finish loading, so lookups right after this call can
        // return null.
        markersByEntityId.clear()

        // Step 2 - Add render objects to map one by one.
        for (index in entityGroups.indices) {
            // entityGroups is read here, so setEntities must have regrouped before this runs.
            val group = entityGroups[index]
            val deviceLocation = group[0].currentLocation
            val lat = deviceLocation!!.latitude
            val lng = deviceLocation.longitude
            // Group index, read back when the marker is clicked.
            val position = Bundle()
            // focusGroupOnMarker uses this index against entityGroups. It stays valid because
            // setEntities rebuilds the groups and then calls this method.
            position.putInt("KEY_POSITION", index)
            val deviceMarkerView = MapDeviceMarkerView(ctx)
            // Remembers which redraw created this view.
            deviceMarkerView.tag = renderVersion

            // The marker is added after the view has finished loading.
            deviceMarkerView.onViewLoadFinishListener = finish@{
                // After deinit, a late-finishing view adds nothing to the map.
                if (!initialized) {
                    return@finish
                }

                // 由于 View 需要异步加载,因此可能出现某一 MapMarker 仍在加载时,MapDeviceEntity 已经更新.
                // 此时,新的 MapMarker 已经产生,这里不应该再构造并显示旧的标记点.
                // 根据唯一性原则,这里可以使用 MapMarkerView.getTag 中的 renderVersion 是否为最新判断.
                if ((deviceMarkerView.getTag() as Long) != renderVersion) {
                    return@finish
                }

                val options1 = MarkerOptions2()
                options1.setExtraInfo(position)
                options1.setPosition(LatLng2(lat, lng))
                // Anchor determines which part of the marker
                // contacts with the position in latitude and longitude.
                // E.g. (0, 0) is top-left corner, (1, 1) is bottom-right corner.
                //   (0, 0) <--- *****
                //   *********** *****
                //   *********** *****
                //   *********** *****
                //   ***************---> (1, 1)
                options1.setAnchor(0.5f, 1f)
                // Icon is a snapshot of the loaded view, with the anchor at bottom-center on the
                // device's coordinates.
                options1.setIcon(MarkerIcons.fromView(deviceMarkerView))

                // Every device in the group maps to this one shared marker.
                val mapMarker = commonMap!!.addMarker(options1)
                deviceMarkers.add(mapMarker)
                for (entity in group) {
                    markersByEntityId[entity.deviceId] = mapMarker
                }
            }
            // Re-draw marker with current MapDeviceMarkerView.
            deviceMarkerView.setEntities(group)
        }
    }

    // 绘制用户位置.
    private fun drawUserMarker() {
        // The stored userPosition is also needed, because it becomes the marker position.
        if (!this.initialized || this.context == null || !this.mapLoaded || this.userPosition == null) {
            debug("context is null, or map is loading, or userPosition is null")
            return
        }

        // Removing the old marker first keeps at most one user marker on the map.
        if (userMarker != null) {
            userMarker?.remove()
            userMarker = null
        }
        // run returns the new marker, or null when the map is gone, and only a non-null marker is
        // stored.
        commonMap?.run {
            val markerOptions = MarkerOptions2().apply {
                setAnchor(0.5f, 0.5f)
                setRotation(userRotation)
                setPosition(userPosition!!)
                setIcon(MarkerIcons.fromResource(R.drawable.ic_gps_pos))
            }
            commonMap?.addMarker(markerOptions)
        }?.let {
            userMarker = it
        }
    }

    private fun fetchLastLocation() {
        val ctx = context
        // Before startLocating has created the client, this does nothing.
        if (!initialized || ctx == null || commonMap == null || locationClient == null) {
            debug("context is null, or commonMap is null, or locationClient is null")
            return
        }

        // 检查位置定位权限 + 位置定位服务是否开启.
        if (!LocationUtils.hasLocationPermission(ctx) || !LocationUtils.isLocationEnabled(ctx)) {
            // Without permission or with location services off, no user marker is drawn from
            // cached data.
            debug("missing location permission, or location service do not open")
            return
        }

        // 获取最近一次定位结果.
        val lastLocation = locationClient?.getLastKnownLocation()
        // No cached fix: the user marker waits for the live listener.
        if (lastLocation == null) {
            debug("location is null, not need to draw user location")
            return
        }

        val locType = lastLocation.locationCode
        val latitude = lastLocation.latitude
        val longitude = lastLocation.longitude
        debug("locType = %d, latitude = %f, longitude = %f", locType, latitude, longitude)
        // Only these four location codes are used for the marker; other codes are logged and
        // ignored.
        if (locType == 1
            || locType == 2
            || locType == 3
            || locType == 4
        ) {
            debug("draw user location with last position(%f, %f)", latitude, longitude)
            // Does not move the camera; only the live listener calls moveCameraToDeviceOrUser.
            userPosition = LatLng2(latitude, longitude)
            drawUserMarker()
        }
    }

    private val locationListener: LocationClient.LocationListener = object : LocationClient.LocationListener {
        override fun onLocationChanged(location: LocationInfo) {
            // Callbacks that arrive before onMapReady or after deinit are dropped.
            if (!initialized || mapView == null) {
                return
            }

            val locType = location.locationCode
            val latitude = location.latitude
            val longitude = location.longitude
            val accuracy = location.accuracy
            debug(
                "locType = %d, latitude = %f, longitude = %f, accuracy = %f",
                locType, latitude, longitude, accuracy
            )
            // Invalid fixes are ignored and updates keep running until a valid one arrives.
            if (location.isValid) {
                userPosition = LatLng2(latitude, longitude)
                drawUserMarker()
                moveCameraToDeviceOrUser()
                // Stops updates after the first valid fix. A fresh position needs startLocation to
                // be called again.
                locationClient?.stopLocation()
            }
        }
    }

    private fun startLocating(context: Context) {
        // The client is built only once. The listener is registered on every call, matching the
        // unregister in deinit.
        if (locationClient == null) {
            // Options are built only with the client, so later calls reuse the first
            // configuration.
            val clientOption =
                LocationOption.LocationOptionBuilder().apply {
                    setEnabled(true)
                    setNeedAddress(false)
                    setGpsFirst(true)
                    setGpsFirstTimeout(AppConstants.timeoutMillis)
                    setInterval(AppConstants.delayMillis)
                }.build()
            locationClient = LocationClientFactory.createLocationClient(context)
                .apply { setOption(clientOption) }
        }
        locationClient?.run { registerListener(locationListener) }
        // Starts updates; the listener above stops them again after the first valid fix.
        locationClient?.run { startLocation() }
    }

    // 将 DeviceEntity 所在的组聚焦放大在地图屏幕中间并返回该组所有设备.
    fun focusEntityGroup(entity: DeviceEntity): List<DeviceEntity> {
        // Before the map loads, the entity is returned alone and the camera is not moved.
        if (!initialized || !mapLoaded) {
            debug("initialized is false, or map is loading")
            return listOf(entity)
        }

        // If entity group is not found, return the entity itself.
        val entityGroup = groupsByEntityId[entity.deviceId]
        // An entity unknown to the last setEntities call, or one filtered out there, is returned
        // alone.
        if (entityGroup == null || entityGroup.isEmpty()) {
            return listOf(entity)
        }

        // Move map camera to focus on group of entities.
        val deviceLocation = entityGroup[0].currentLocation
        // Centers on the group's first entity, which is the location its marker uses.
        val groupPosition = LatLng2(deviceLocation!!.latitude, deviceLocation.longitude)
        commonMap?.run { moveCamera(CameraUpdates.moveTo(groupPosition)) }

        // Highlight the marker of the group.
        markersByEntityId[entityGroup[0].deviceId]?.highlight()
        // Returns the group list itself. setEntities builds new lists rather than changing old
        // ones, so this list does not change afterwards.
        return entityGroup
    }

    // 将最近的设备组聚焦放大在地图屏幕中间并返回该组所有设备.
    fun focusNearestEntity(list: List<DeviceEntity>?): List<DeviceEntity> {
        if (!initialized || !mapLoaded || list.isNullOrEmpty()) {
            debug("initialized is false, or map is loading, or entityList is empty")
            return emptyList()
        }

        // Same filter as setEntities, so only devices that can have a marker compete.
        val entityList = list.filter { it.isAtCurrentLocation }
        if (entityList.isEmpty()) {
            warn("entityList is empty after filter invalid location entity, something wrong?")
            return emptyList()
        }

        var minDiffEntity: DeviceEntity? = null
        var minDiffDistance = Double.MAX_VALUE
        // Distances are measured in screen pixels from the camera target, not in meters.
        val cameraPosition = commonMap!!.getCameraPosition()
        val cameraLatLng = cameraPosition.target
        val cameraOnScreenPoint =
            commonMap!!.getProjection().toScreenLocation(cameraLatLng)
                ?: return emptyList()
        // Coordinate of map view:
        // (0, 0)*************      *************
        // *                 *      *           *
        // *                 *      *           *
        // *           (x, y)*      *           *
        // *************** (width, height)
        for (entity in entityList) {
            val entityLocation = entity.currentLocation!!
            // If screen location of entity is null, it means projection system does not work.
            val candidatePoint =
                commonMap!!.getProjection()
                    .toScreenLocation(LatLng2(entityLocation.latitude, entityLocation.longitude))
            if (candidatePoint != null) {
                val xDiff = candidatePoint.x - cameraOnScreenPoint.x
                val yDiff = candidatePoint.y - cameraOnScreenPoint.y
                // Squared pixel distance; skipping the square root keeps the order, e.g. offset
                // (30, 40) gives 2500.
                val cz = xDiff.toDouble().pow(2.0) + yDiff.toDouble().pow(2.0) //cz:差值
                // Strict comparison keeps the earlier entity when two distances tie.
                if (minDiffDistance > cz) {
                    minDiffDistance = cz //设置临时值
                    minDiffEntity = entity
                }
            }
        }

        // The nearest entity's whole group is focused and returned.
        return focusEntityGroup(minDiffEntity!!)
    }

    // 可能在 deviceList 未赋值前就调用此方法,因此这里需要重新初始化一个新的结果.
    fun setEntities(list: List<DeviceEntity>) {
        // Devices failing isAtCurrentLocation get no group, marker or edge entry.
        val refinedList: MutableList<DeviceEntity> = ArrayList()
        for (entity in list) {
            if (entity.isAtCurrentLocation) {
                refinedList.add(entity)
            }
        }

        // Regenerate group list based on incoming entities.
        entityGroups.clear()
        // Entries for devices no longer present are dropped.
        groupsByEntityId.clear()
        for (entity in refinedList) {
            var currentGroup: MutableList<DeviceEntity>? = null
            // Each candidate is compared only with a group's first member, and with no break the
            // last matching group wins. Example: if isWithinTenMeters holds for A–B but not A–C, B
            // joins A's group and C starts its own, even if C is close to B.
            for (group in entityGroups) {
                // Check whether is the same group with device's previous status saved in current
                // group.
                val deviceLocation = group[0].currentLocation
                val deviceLat = deviceLocation!!.latitude
                val deviceLng = deviceLocation.longitude

                // Get device's current status.
                val currentDeviceLocation = entity.currentLocation
                val currentDeviceLat = currentDeviceLocation!!.latitude
                val currentDeviceLng = currentDeviceLocation.longitude

                if (DisplayFormatter.isWithinTenMeters(
                        deviceLat,
                        deviceLng,
                        currentDeviceLat,
                        currentDeviceLng
                    )
                ) {
                    currentGroup = group
                }
            }

            // If current device does not belong to any group, then create a new group for it and
            // save the group in group list.
            if (currentGroup == null) {
                // The new group has the entity as its first member, which later serves as the
                // group's location.
                currentGroup = ArrayList()
                entityGroups.add(currentGroup)
            }

            currentGroup.add(entity)
            // Every member shares the group's list instance.
            groupsByEntityId[entity.deviceId] = currentGroup
        }

        // Set after grouping so moveCameraToDeviceOrUser sees the filtered list.
        deviceEntities = refinedList
        // After the first call, moveCameraToDeviceOrUser no longer blocks on missing device data.
        deviceListReady = true
        // Markers are redrawn before edges are classified, and the camera moves last, so the edge
        // lists reflect the camera as it was before this call.
        drawGroupMarkers()
        classifyEdgeEntities()
        moveCameraToDeviceOrUser()
    }

    fun setAreaMap(map: Map<Long, List<DeviceAreaEntity>>) {
        // Replaces all areas; the next successful drawDeviceAreas removes old circles before
        // adding new ones.
        this.areaMap = map
        areaDirty = true
        drawDeviceAreas()
    }

    // 用户角度数据更新后,更新 userMarker 方向.
    fun setUserRotation(rotation: Float) {
        userRotation = rotation
        // Rotates the existing marker without redrawing it; with no marker yet, the stored value
        // is used when it is drawn.
        userMarker?.setRotateAngle(rotation)
    }

    // 地图可能尚未加载完成,因此这里只更新是否显示的标记,再重新绘制区域.
    fun showDevices() {
        // The flag persists, so circles drawn later also start visible.
        devicesVisible = true
        drawDeviceAreas()
    }

    // 标记需要将地图移动到设备或用户位置.
    fun requestCameraMove() {
        // Only raises the flag. The move itself happens at the next moveCameraToDeviceOrUser call,
        // from setEntities, a valid location fix or map load.
        synchronized(cameraLock) {
            cameraMovePending = true
        }
    }

    public fun startLocation() {
        // Restarts updates after the listener has stopped them; before init creates the client
        // this does nothing.
        locationClient?.startLocation()
    }

    private fun focusGroupOnMarker(marker: MapMarker) {
        // Without a listener the click neither highlights the marker nor moves the camera.
        if (entityGroupsListener == null) {
            return
        }

        // Markers without extra data, such as the user marker, are ignored.
        val bundle = marker.getExtraData()
        if (bundle == null) {
            return
        }

        // If group position does not exist, stop focus operate.
        val groupPosition = bundle.getInt("KEY_POSITION", -1)
        // A marker missing the group key reads back -1 and is ignored.
        if (groupPosition < 0) {
            return
        }

        // Get entities in group and highlight the clicked marker.
        val entityGroup = entityGroups[groupPosition]
        // The group comes from the current entityGroups, which drawGroupMarkers indexed when it
        // created the marker.
        marker.highlight()

        // Move map camera to focus on clicked group of entities.
        val deviceLocation = entityGroup[0].currentLocation
        val groupLatLng =
            LatLng2(deviceLocation!!.latitude, deviceLocation.longitude)
        // The camera centers on the group's first entity, matching the marker position.
        commonMap?.run { moveCamera(CameraUpdates.moveTo(groupLatLng)) }

        entityGroupsListener?.invoke(entityGroup)
    }

    override fun onMapReady(mapView: MapView, commonMap: CommonMap) {
        debug("onMapReady")
        // Both are kept until deinit; every later drawing call goes through this map.
        this.mapView = mapView
        this.commonMap = commonMap

        // Set map call-back listeners.
        commonMap.moveCamera(
            CameraUpdates.zoomTo(
                ZoomLevelConverter.zoomForDistance(100)
            )
        )
        // Before this fires, the drawing methods have returned early. This handler then runs them
        // all, and the camera move comes last so the user position from the cached fix can be
        // used.
        commonMap.setOnMapLoadedListener(object : CommonMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                debug("onMapLoaded")
                mapLoaded = true
                fetchLastLocation()
                drawDeviceAreas()
                drawGroupMarkers()
                drawUserMarker()
                moveCameraToDeviceOrUser()
            }
        })
        // Returns true for every marker, including ones focusGroupOnMarker ignores.
        commonMap.setOnMarkerClickListener(object : CommonMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: MapMarker): Boolean {
                focusGroupOnMarker(marker)
                return true
            }
        })
        commonMap.setOnMapGestureListener(object : CommonMap.OnMapGestureListener {
            override fun onGestureStart() {
            }

            override fun onGestureEnd() {
                // A pan or zoom changes which groups are off screen, so the edge lists are
                // recomputed.
                classifyEdgeEntities()
            }
        })
    }

    /**
     * Runs under the same instance lock as init, so the two cannot interleave.
     */
    @Synchronized
    fun deinit() {
        if (this.initialized) {
            debug("deinit")
            // Unregistering before stopping means late fixes cannot redraw the map.
            locationClient?.unregisterListener(locationListener)
            locationClient?.stopLocation()

            // Removes drawn overlays from the map. The marker and circle sets, group lists and
            // listeners are kept.
            commonMap?.clear()
            commonMap = null
            mapView = null
            mapLoaded = false
            // Clearing this makes marker views that finish loading later return without adding
            // markers.
            this.initialized = false
            this.context = null
        } else {
            warn("already deinit")
        }
    }

    // 地图可能尚未加载完成,因此这里只更新是否显示的标记,再重新绘制区域.
    fun hideDevices() {
        devicesVisible = false
        drawDeviceAreas()
    }

    /**
     * A second call before deinit only logs a warning and keeps the first context and fragment.
     */
    @Synchronized
    fun init(context: Context, iMapFragment: MapFragment2) {
        if (!this.initialized) {
            debug("init")
            // Set before the async map request so onMapReady and its load callback pass the
            // initialized checks.
            this.initialized = true
            this.context = context

            // Location starts before the map exists. onLocationChanged checks mapView, and
            // fetchLastLocation checks commonMap, so early fixes are dropped until the map is
            // ready.
            startLocating(context)
            // This controller becomes the map-ready callback, and drawing starts once the map has
            // loaded.
            iMapFragment.getMapAsync(this)
        } else {
            warn("already init")
        }
    }

    /**
     * classifyEdgeEntities creates four new lists on each call. A device appears in at most one of
     * them, and on-screen devices in none.
     */
    interface EdgeEntitiesListener {
        fun onEdgeEntitiesChanged(
            left: List<DeviceEntity>,
            top: List<DeviceEntity>,
            right: List<DeviceEntity>,
            bottom: List<DeviceEntity>
        )
    }
}
