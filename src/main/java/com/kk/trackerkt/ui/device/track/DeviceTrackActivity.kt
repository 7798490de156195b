/*
 * Shows one device's track points for a chosen day on a map as numbered markers, next to a synced
 * list and a row of seven date tabs. Changing the date, by tab or by picker, clears the overlays
 * and subscribes again to the view model's track query. Each successful result goes to drawTracks,
 * which stores the list, waits for the map to finish loading and is replayed from onMapLoaded.
 * Marker taps and list taps both reach selectTrack, which highlights the point, opens an info
 * window and scrolls the list. A one-time location fix centres the camera, but only while no track
 * has taken over the camera.
 */
package com.kk.trackerkt.ui.device.track

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.text.format.DateUtils
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import com.google.android.material.tabs.TabLayout
import app.device.probe.DateUtils2
import app.device.probe.HexUtils as DensityUtils
import app.device.probe.FragmentUtils
import app.location.LocationClient
import app.location.LocationClientFactory
import app.location.LocationOption
import app.geo.coords.CoordTransform
import app.log.Logger
import map.location.model.LocationInfo
import com.kk.android.tracker.jllt.R
import com.kk.tracker.mapsdk.map.CommonMap
import com.kk.tracker.mapsdk.map.MapFragmentFactory
import com.kk.tracker.mapsdk.map.MapReadyCallback
import com.kk.tracker.mapsdk.map.MapView
import com.kk.tracker.mapsdk.map.ZoomLevelConverter
import com.kk.tracker.mapsdk.map.model.CameraUpdates
import com.kk.tracker.mapsdk.map.model.InfoWindow
import com.kk.tracker.mapsdk.map.model.LatLng2
import com.kk.tracker.mapsdk.map.model.MapMarker
import com.kk.tracker.mapsdk.map.model.MarkerIcons
import com.kk.tracker.mapsdk.map.model.MarkerOptions2
import com.kk.tracker.mapsdk.map.model.RawLatLngBounds
import com.kk.trackerkt.data.model.DeviceTrackEntity
import com.kk.trackerkt.data.result.CResult
import com.kk.trackerkt.ui.AppConstants
import com.kk.trackerkt.ui.common.base.BaseToolbarActivity
import com.kk.trackerkt.ui.common.helper.PickerDialogHelper
import com.kk.trackerkt.ui.device.status.DisplayFormatter
import com.kk.trackerkt.ui.device.track.fragment.DeviceTrackDetailFragment
import com.kk.trackerkt.ui.device.track.view.DeviceTrackListView
import com.kk.trackerkt.ui.device.track.view.DeviceTrackPointView
import com.kk.trackerkt.ui.util.ResultFeedback
import com.kk.trackerkt.viewmodel.DeviceProfileViewModel
import com.bigkoo.pickerview.view.TimePickerView as DatePickerView
import java.util.ArrayList
import java.util.Calendar

class DeviceTrackActivity :
    BaseToolbarActivity(),
    MapReadyCallback {

    // ==================== 地图 ====================
    private var map: CommonMap? = null
    /**
     * Set only in onMapLoaded. Drawing, selection and the first camera move are all skipped until
     * it is true, even though map is already set in onMapReady.
     */
    private var mapLoaded = false
    /**
     * One view is reused for every marker icon and restyled with the right number just before each
     * icon is built from it.
     */
    private var pointView: DeviceTrackPointView? = null
    /**
     * The extra highlighted marker drawn over the selected point. It is replaced on each selection
     * and removed by clearMapOverlays.
     */
    private var selectedMarker: MapMarker? = null
    /**
     * Every marker added by drawTracks, kept so that clearMapOverlays can remove them before
     * another day is drawn.
     */
    private val markers = ArrayList<MapMarker>()

    // ==================== 定位 ====================
    private var locationClient: LocationClient? = null
    /**
     * 255.0 lies outside any real latitude or longitude, so these hold a placeholder until a valid
     * fix arrives. onMapLoaded still passes them to moveCameraTo, which moves only if
     * CoordTransform.isInChina accepts the pair.
     */
    private var latitude: Double = 255.0
    private var longitude: Double = 255.0
    /**
     * Cleared after the first move to the user's position, or as soon as any track is drawn. This
     * way a late location fix never pulls the camera away from a fitted track.
     */
    private var firstLocate = true

    // ==================== 日期 ====================
    private var selectedTime: Long = 0
    /**
     * Created on first open and reused after that, with minTime as its earliest date.
     */
    private var datePicker: DatePickerView? = null
    /**
     * Maps tab index 0..6 to the millisecond time that tab stands for. refreshDateTabs fills it
     * and handleTabSelected reads it.
     */
    private val timeStampArray: SparseArray<Long> = SparseArray()

    // ==================== 轨迹数据 ====================
    private var tracks: List<DeviceTrackEntity> = emptyList()
    /**
     * The query currently observed, kept so that observeTracks can detach it before subscribing to
     * the next one.
     */
    private var tracksLiveData: LiveData<*>? = null

    private val profileViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(this, DeviceProfileViewModel::class.java)
    }

    // ==================== Intent 参数 ====================
    private val deviceNo: String by lazy(LazyThreadSafetyMode.NONE) {
        // A missing extra yields an empty device number, which is still passed to the track query.
        intent?.getStringExtra("KEY_DEVICE_NO") ?: ""
    }
    /**
     * The earliest selectable time, never older than thirty days back. A missing extra (0) or any
     * value older than getThirtyDaysAgoMillis is raised to that bound.
     */
    private val minTime: Long by lazy(LazyThreadSafetyMode.NONE) {
        val time = intent?.getLongExtra("KEY_MIN_TIME", 0L) ?: 0L
        val thirtyDaysAgo = DisplayFormatter.getThirtyDaysAgoMillis()
        if (time < thirtyDaysAgo) thirtyDaysAgo else time
    }

    // ==================== 地图回调 ====================

    override fun onMapReady(mapView: MapView, commonMap: CommonMap) {
        // Keeps the map reference but leaves drawing to the load callback, because the other
        // methods check mapLoaded.
        Logger.debug("onMapReady")
        map = commonMap

        // Replays what arrived before loading finished: tracks stored by an earlier drawTracks
        // call, and coordinates from a fix that came while the map was still loading.
        commonMap.setOnMapLoadedListener(object : CommonMap.OnMapLoadedListener {
            override fun onMapLoaded() {
                Logger.debug("onMapLoaded")
                mapLoaded = true
                applyPadding(this@DeviceTrackActivity)
                drawTracks(tracks)
                moveCameraTo(latitude, longitude)
            }
        })

        commonMap.setOnMarkerClickListener(object : CommonMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: MapMarker): Boolean {
                // Only markers built here carry a KEY_POSITION bundle, which indexes into tracks.
                // Other markers are logged and ignored.
                if (marker.getExtraData() == null) {
                    Logger.debug("marker is null, or extraInfo is null")
                } else {
                    val position = marker.getExtraData()!!.getInt("KEY_POSITION")
                    selectTrack(position)
                }
                // Returning true consumes the tap, so the map applies none of its own marker
                // handling.
                return true
            }
        })
    }

    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_track)
        setContentBackground(getColor(R.color.page_bg_white))
        toolbarView.setRightButtonIcon(R.mipmap.ic_track_date_picker)

        // Removes any fragment left in the container, such as one restored from saved state,
        // before a fresh map fragment is added.
        FragmentUtils.removeFragmentById(supportFragmentManager, R.id.fragment_container)

        val current = System.currentTimeMillis()
        // A start time earlier than minTime is raised to minTime. Normally the current time wins,
        // so the page opens on today.
        selectedTime = if (current < minTime) minTime else current

        // Order matters: the tabs must exist before refreshDateTabs labels them. Selecting a tab
        // there starts the first track query through the tab listener.
        setupMapFragment()
        setupTabs()
        refreshDateTabs()
        setupNavigation()
        startLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping map makes the location listener, which returns early on a null map, ignore any
        // later fix.
        map?.clear()
        map = null
        findViewById<DeviceTrackListView>(R.id.track_list_view).release()
        locationClient?.let { client ->
            client.unregisterListener(locationListener)
            client.stopLocation()
        }
    }

    // ==================== 初始化 ====================

    /** 初始化地图 Fragment 并注册异步回调。 */
    private fun setupMapFragment() {
        val mapFragment = MapFragmentFactory.createEnhancedFragment()
        val fragment: Fragment = mapFragment.fragment
        FragmentUtils.replaceFragment(supportFragmentManager, fragment, R.id.fragment_container)
        // The map arrives later through onMapReady and stays null until then.
        mapFragment.getMapAsync(this)
    }

    /** 初始化 7 个日期标签。 */
    private fun setupTabs() {
        // Exactly seven tabs. refreshDateTabs depends on this count when it calls getTabAt for
        // positions 0 to 6 with a non-null assertion.
        for (i in 0..6) {
            val tabView = LayoutInflater.from(this).inflate(
                R.layout.item_device_track_tab,
                findViewById(R.id.tab_layout),
                false
            )
            val tabTextView = tabView.findViewById<TextView>(androidx.loader.R.id.text)
            tabTextView.setTextColor(getColor(R.color.track_tab_text_normal))
            tabTextView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                tabTextView.resources.getDimension(R.dimen.track_tab_text_size_normal)
            )

            // refreshDateTabs and handleTabSelected cast the custom view itself to TextView, so
            // the inflated layout's root is expected to be that TextView.
            val tab = findViewById<TabLayout>(R.id.tab_layout).newTab()
            tab.customView = tabView
            findViewById<TabLayout>(R.id.tab_layout).addTab(tab)
        }

        // The listener is added after the tabs, so TabLayout's automatic selection of the first
        // added tab does not start a query.
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(
            object : TabLayout.OnTabSelectedListener {
                private var lastPosition = -1

                // When refreshDateTabs selects the tab that is already selected, TabLayout reports
                // a reselect. Because lastPosition starts at -1, the first one still loads data,
                // but repeat taps on the same tab are ignored.
                override fun onTabReselected(tab: TabLayout.Tab) {
                    if (lastPosition != tab.position) {
                        lastPosition = tab.position
                        handleTabSelected(tab)
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab) {
                    this.lastPosition = tab.position
                    handleTabSelected(tab)
                }

                override fun onTabUnselected(tab: TabLayout.Tab) {
                    resetTabStyle(tab)
                }
            }
        )
    }

    /** 启动定位，获得有效位置或轨迹显示后停止。 */
    private fun startLocation() {
        // Location runs at the delay interval until a valid fix or a drawn track stops it.
        val optionBuilder = LocationOption.LocationOptionBuilder().apply {
            setEnabled(false)
            setNeedAddress(false)
            setInterval(AppConstants.delayMillis)
        }

        val client = LocationClientFactory.createLocationClient(this)
        client.setOption(optionBuilder.build())
        client.registerListener(locationListener)
        locationClient = client
        client.startLocation()
    }

    private val locationListener = object : LocationClient.LocationListener {
        override fun onLocationChanged(location: LocationInfo) {
            // Fixes that arrive before onMapReady are dropped, and location keeps running until a
            // fix comes after the map exists.
            if (map == null) {
                return
            }
            val locType = location.locationCode
            val latitude = location.latitude
            val longitude = location.longitude
            Logger.debug("locType = %d, latitude = %f, longitude = %f", locType, latitude, longitude)
            if (location.isValid) {
                this@DeviceTrackActivity.latitude = latitude
                this@DeviceTrackActivity.longitude = longitude
                moveCameraTo(latitude, longitude)
                // One valid fix is enough. If the map was still loading, onMapLoaded reuses the
                // stored coordinates.
                locationClient?.stopLocation()
            }
        }
    }

    /** 指南针开启时，将其位置设为距地图边缘 3dp。 */
    private fun applyPadding(context: Context) {
        val mapView = map ?: return
        if (mapView.getUiSettings().isCompassEnabled) {
            // The same pixel margin serves as both the x and the y offset.
            val margin = DensityUtils.dpToPx(context, 3.0f)
            mapView.getUiSettings().setCompassPosition(Point(margin, margin))
        }
    }

    // ==================== 轨迹点选中 ====================

    /** 选中指定索引的轨迹点，显示详情信息窗并同步列表位置。 */
    private fun selectTrack(position: Int) {
        // Checks both the load state and the index, since positions come from marker bundles and
        // list taps.
        if (!mapLoaded || position < 0 || position >= tracks.size) {
            Logger.debug("map is loading, or position is out of range")
            return
        }

        Logger.debug("selectTrackOverlay, position = %d", position)

        // This also moves the camera to the point, before the info window opens.
        highlightTrackPoint(position)
        val selected = tracks[position]
        // The info window body is built from the selected entity.
        val bubbleView = DeviceTrackDetailFragment.newInstance(selected)

        val mapView = map
        mapView?.showInfoWindow(
            InfoWindow(
                LatLng2(
                    selected.latitude,
                    selected.longitude
                ),
                bubbleView
            )
        )

        findViewById<DeviceTrackListView>(R.id.track_list_view).scrollToItem(position)
    }

    /** 在地图上高亮显示指定索引的轨迹点。 */
    private fun highlightTrackPoint(position: Int) {
        if (!mapLoaded || position < 0 || position >= tracks.size) {
            Logger.debug("map is loading, or position is out of range")
            return
        }

        Logger.debug("drawTrackSelectedOverlay, position = %d", position)

        if (pointView == null) {
            Logger.debug("DeviceTrackPointView is null, create it")
            pointView = DeviceTrackPointView(this)
        }

        // Only one highlighted marker exists at a time, so the previous one is removed first.
        if (selectedMarker != null) {
            selectedMarker!!.remove()
            selectedMarker = null
        }

        val selectedItem = tracks[position]
        // Highlight style is muted for points with stay time and filled otherwise. Labels are
        // one-based, so position 0 shows "1".
        if (selectedItem.hasStayTime) {
            pointView!!.applyMutedStyle((position + 1).toString())
        } else {
            pointView!!.applyFilledStyle((position + 1).toString())
        }

        val latLng = LatLng2(
            selectedItem.latitude,
            selectedItem.longitude
        )
        val selectedBundle = Bundle().apply {
            putInt("KEY_POSITION", position)
        }
        // Uses the same centre anchor and KEY_POSITION bundle as the plain markers, so tapping the
        // highlight selects the same point again.
        selectedMarker = map?.addMarker(
            (MarkerOptions2().apply { setAnchor(0.5f, 0.5f) }
                .setExtraInfo(selectedBundle) as MarkerOptions2).apply {
                setIcon(MarkerIcons.fromView(pointView!!))
                setPosition(latLng)
            }
        )

        map?.moveCamera(CameraUpdates.moveTo(latLng))
    }

    // ==================== 地图绘制 ====================

    /** 更新轨迹点列表并在地图上绘制所有轨迹点覆盖物。 */
    @Synchronized
    private fun drawTracks(list: List<DeviceTrackEntity>) {
        // Stored before the load check so that onMapLoaded can draw this same list later.
        tracks = list

        if (!mapLoaded) {
            Logger.debug("map is loading")
            return
        }

        Logger.debug("drawTrackOverlay")

        if (pointView == null) {
            Logger.debug("DeviceTrackPointView is null, create it")
            pointView = DeviceTrackPointView(this)
        }

        val listCount = list.size
        // Plain markers use the accent style for stay-time points and the outline style otherwise,
        // numbered from 1. This method only adds markers, so callers clear the old ones first
        // through clearMapOverlays.
        for (i in 0 until listCount) {
            val item = list[i]
            if (item.hasStayTime) {
                pointView!!.applyAccentStyle((i + 1).toString())
            } else {
                pointView!!.applyOutlineStyle((i + 1).toString())
            }

            val bundle = Bundle().apply { putInt("KEY_POSITION", i) }
            val marker = map!!.addMarker(
                (MarkerOptions2().apply { setAnchor(0.5f, 0.5f) }
                    .setExtraInfo(bundle) as MarkerOptions2).apply {
                    setIcon(MarkerIcons.fromView(pointView!!))
                    setPosition(LatLng2(item.latitude, item.longitude))
                }
            )
            markers.add(marker)
        }

        val latLngs = arrayListOf<LatLng2>()
        val builder = RawLatLngBounds.Builder()
        for (item in list) {
            val latLng = LatLng2(item.latitude, item.longitude)
            latLngs.add(latLng)
            builder.include(latLng)
        }

        // Camera choice: a single point is centred at the zoom for a distance of 50, and two or
        // more points are fitted into bounds with track_bounds_padding. An empty list leaves the
        // camera where it is.
        if (latLngs.size == 1) {
            val zoom = ZoomLevelConverter.zoomForDistance(50)
            map?.animateCamera(CameraUpdates.newLatLngZoom(latLngs[0], zoom))
        } else if (latLngs.size > 1) {
            val bounds = builder.build()
            val padding = resources.getDimensionPixelSize(R.dimen.track_bounds_padding)
            map?.animateCamera(CameraUpdates.newLatLngBounds(bounds, padding))
        }

        findViewById<DeviceTrackListView>(R.id.track_list_view).showEntities(list)

        // Any drawn point takes over the camera for good: location is stopped, and moveCameraTo
        // will no longer move the camera.
        if (latLngs.size > 0) {
            firstLocate = false
            locationClient?.stopLocation()
        }
    }

    /**
     * 将摄像机移动到用户所在位置（仅首次定位时）。
     */
    @Synchronized
    private fun moveCameraTo(targetLatitude: Double, targetLongitude: Double) {
        // Needs all three conditions: no earlier first locate, a loaded map, and a position
        // accepted by CoordTransform.isInChina. The 255.0 placeholder pair from onMapLoaded goes
        // through this same check.
        if (firstLocate && mapLoaded && CoordTransform.isInChina(targetLatitude, targetLongitude)) {
            Logger.debug("move camera to user's location")
            firstLocate = false
            val zoom = ZoomLevelConverter.zoomForDistance(100)
            map?.animateCamera(
                CameraUpdates.newLatLngZoom(
                    LatLng2(
                        targetLatitude,
                        targetLongitude
                    ),
                    zoom
                )
            )
        }
    }

    // ==================== 日期交互 ====================

    /** 清除地图上的所有轨迹覆盖物（Marker 与 InfoWindow）。 */
    private fun clearMapOverlays() {
        // Removes the info window, the highlight and all plain markers. Emptying markers lets the
        // next drawTracks start from nothing.
        map?.hideInfoWindow()
        selectedMarker?.remove()
        selectedMarker = null

        for (marker in markers) {
            marker.remove()
        }
        markers.clear()
    }

    /**
     * 打开日期选择对话框，允许用户选择轨迹查询日期。
     * 用户确认后在回调中更新 selectedTime 并重置列表状态。
     */
    private fun openDatePicker() {
        if (datePicker == null) {
            datePicker = PickerDialogHelper.createDatePicker(
                this,
                minTime,
                { date ->
                    selectedTime = date.time
                    // The picked date becomes selectedTime and the tabs are rebuilt around it. If
                    // that selects a different tab, the tab listener also clears and queries.
                    // observeTracks detaches the earlier observer, so only the latest subscription
                    // draws.
                    refreshDateTabs()
                    clearMapOverlays()
                    observeTracks()
                },
                {
                    datePicker?.dismiss()
                },
                {
                    // Asks the picker to deliver its current selection, then closes the dialog.
                    datePicker?.let { picker ->
                        picker.returnData()
                        picker.dismiss()
                    }
                }
            )
        }

        // Every open starts at the current selectedTime, whether it came from a tab or from an
        // earlier pick.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = selectedTime
        datePicker?.let { picker ->
            picker.setDate(calendar)
        }

        datePicker?.show()
    }

    /** 刷新 7 个日期标签，并选中当前选择日期所在的标签。 */
    private fun refreshDateTabs() {
        timeStampArray.clear()
        // Builds seven day offsets, from start down to start-6, newest first, where daysBetween
        // counts days from selectedTime to now. For today (0), offsets run 0..-6 and tab 0 is
        // selected. One day back gives offsets 1..-5 and tab 1. Three or more days back gives
        // 3..-3, which keeps the chosen day at tab 3.
        val daysBetween = DateUtils2.daysBetween(selectedTime, System.currentTimeMillis())
        val start = if (daysBetween < 3) daysBetween.toInt() else 3
        val i = if (daysBetween < 3) start - 7 + 1 else -3
        var selectPosition = 0
        var currPosition = 0
        val calendar = Calendar.getInstance()
        for (day in start downTo i) {
            calendar.timeInMillis = selectedTime
            calendar.add(Calendar.DAY_OF_MONTH, day)

            val tab = findViewById<TabLayout>(R.id.tab_layout).getTabAt(currPosition)!!
            val tabCustomView = tab.customView as TextView
            // DateUtils.isToday checks against the device clock. Any other day is shown as
            // month/day.
            if (DateUtils.isToday(calendar.timeInMillis)) {
                tabCustomView.text = getString(R.string.track_tab_today)
            } else {
                tabCustomView.text = DateUtils2.formatMillis(calendar.timeInMillis, "MM/dd")
            }
            // Offsets are added to selectedTime itself, so every stored timestamp keeps its time
            // of day.
            timeStampArray.put(currPosition, calendar.timeInMillis)
            if (day == 0) {
                selectPosition = currPosition
            }
            currPosition++
        }
        // Selecting the offset-0 tab reaches handleTabSelected, through either the select or the
        // reselect path, which loads tracks for selectedTime.
        findViewById<TabLayout>(R.id.tab_layout).getTabAt(selectPosition)!!.select()
    }

    /** 设置 Toolbar 的日期选择按钮点击事件与列表项点击事件。 */
    private fun setupNavigation() {
        toolbarView.setOnRightButtonClickListener {
            openDatePicker()
        }
        // List taps go through the same selectTrack path as marker taps.
        findViewById<DeviceTrackListView>(R.id.track_list_view).setOnItemSelectedListener { position ->
            selectTrack(position)
        }
    }

    // ==================== LiveData 观测 ====================

    /** 根据当前设备和日期订阅轨迹列表 LiveData 并绑定 UI 回调。 */
    private fun observeTracks() {
        findViewById<DeviceTrackListView>(R.id.track_list_view).showLoading()

        // Detaching first stops an older query from drawing over the newly chosen day.
        tracksLiveData?.removeObservers(this@DeviceTrackActivity)
        tracksLiveData = null

        val liveData = profileViewModel.queryDeviceTrackList(
            deviceNo,
            selectedTime
        )
        liveData.observe(this) { result: CResult<List<DeviceTrackEntity>> ->
            ResultFeedback.showResultStatus(result, contentContainer)
            // Only a success draws. A failure empties the list and leaves the map as the caller
            // cleared it. Any other state only shows the feedback.
            if (result.isSuccess) {
                drawTracks(result.data)
            } else if (result.isFailure) {
                findViewById<DeviceTrackListView>(R.id.track_list_view).showEntities(emptyList())
            }
        }
        tracksLiveData = liveData
    }

    // ==================== Tab 交互 ====================

    /** 处理日期标签的选中事件，更新时间点并刷新数据与覆盖物。 */
    private fun handleTabSelected(tab: TabLayout.Tab) {
        val textView = tab.customView as TextView?
        if (textView != null) {
            textView.setTextColor(getColor(R.color.track_tab_text_selected))
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.track_tab_text_size_selected)
            )
        }

        val position = tab.position
        // Ignores tabs that have no stored timestamp.
        if (position != -1 && position >= 0 && position < timeStampArray.size()) {
            // The stored time is selectedTime plus that tab's day offset, so switching tabs shifts
            // selectedTime without relabelling the tabs.
            val value = timeStampArray[position]
            this.selectedTime = value
            clearMapOverlays()
            observeTracks()
        }
    }

    /** 将日期标签恢复为默认样式。 */
    private fun resetTabStyle(tab: TabLayout.Tab) {
        val textView = tab.customView as TextView?
        if (textView != null) {
            textView.setTextColor(getColor(R.color.track_tab_text_normal))
            textView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimension(R.dimen.track_tab_text_size_normal)
            )
        }
    }

    // ==================== Launcher ====================

    companion object Launcher {
        /**
         * 启动设备轨迹页面。
         */
        fun start(activity: Activity, deviceNo: String, minTime: Long) {
            // The extra keys must match the ones read by the deviceNo and minTime lazy properties.
            val intent = Intent(activity, DeviceTrackActivity::class.java).apply {
                putExtra("KEY_DEVICE_NO", deviceNo)
                putExtra("KEY_MIN_TIME", minTime)
            }
            activity.startActivity(intent)
        }
    }
}
