/*
 * Lets the user pick an address by typing: it reads a city name from the launching intent, turns
 * debounced keystrokes into tip searches for that city, and lists the matches. Tip results go
 * through resolveTipAddresses, which shows them as they are or, when any tip lacks an address,
 * fetches POI details for every uid and shows those instead; empty or failed searches show a
 * placeholder. Tapping a row returns its AddressEntity as the activity result, first fetching POI
 * details when the row has no coordinates. Callers open the screen with start and read the pick
 * with parseAddressResult, while placeSearchClient is created in initSearch and released in
 * onDestroy.
 */
package com.kk.trackerkt.ui.device.area

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import app.observable.view.textChanges
import app.rx.disposable.ProxyDisposableObserver
import app.log.debug
import app.log.warn
import app.view.setDebounceClickListener
import app.device.probe.KeyboardUtils
import map.search.SearchService
import map.search.createSearchService
import app.geo.search.PoiSearchResult
import app.geo.search.TipSearchResult
import com.kk.trackerkt.R
import com.kk.trackerkt.ui.common.base.BaseActivity
import com.kk.trackerkt.ui.common.helper.MapApiTracker
import com.kk.trackerkt.ui.common.helper.ToastHelper
import com.kk.trackerkt.ui.device.area.adapter.DeviceAreaAddressSearchAdapter
import com.kk.trackerkt.ui.device.area.entity.AddressEntity
import com.kk.trackerkt.ui.placeholder.PlaceholderManager
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.device_area_address_search_activity.*
import java.util.concurrent.TimeUnit

class DeviceAreaAddressSearchActivity : BaseActivity() {
    /**
     * Created in initSearch and then shared by the keyword observer and both POI paths; being
     * lateinit, any use before initSearch runs throws.
     */
    private lateinit var placeSearchClient: SearchService

    /**
     * Built on first access without locking.
     */
    private val adapter: DeviceAreaAddressSearchAdapter by lazy(LazyThreadSafetyMode.NONE) {
        DeviceAreaAddressSearchAdapter()
    }

    /**
     * Set in onCreate from the intent, with default_city_name used when the extra is missing or
     * empty, so every tip request gets a non-empty city.
     */
    private lateinit var cityName: String

    private fun initRecyclerView() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        // Focus goes to the search box so the user can type at once.
        search_view.requestFocus()
    }

    private fun initSearch() {
        // The tip listener is registered inside apply, before the client is stored, so it is in
        // place before the keyword stream can send any request.
        placeSearchClient = createSearchService(this).apply {
            setTipsListener(object : SearchService.TipsListener {
                override fun onTipsResult(tipSearchResult: TipSearchResult) {
                    // On failure the list is cleared to the empty placeholder, so results for an
                    // earlier keyword are not left showing for the new one.
                    if (tipSearchResult.isComplete) {
                        MapApiTracker.instance.setSuggestionTracking(true)
                        resolveTipAddresses(tipSearchResult.getTipList())
                    } else {
                        debug("TipSearch failed")
                        MapApiTracker.instance.setSuggestionTracking(false)
                        showAddressList(emptyList())
                    }
                }
            })
        }

        // debounce emits only after 400 ms without a new edit, so quickly typing three letters
        // sends one request, not three; RxJava's debounce emits on a background scheduler, which
        // is why observeOn moves back to the main thread before the UI is touched.
        search_view
                .textChanges()
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : ProxyDisposableObserver<CharSequence>() {
                    override fun onNext(keyword: CharSequence) {
                        // Clearing the box sends nothing, so the list keeps the last results.
                        if (keyword.isNotEmpty()) {
                            placeSearchClient.requestTips(cityName, keyword.toString())
                        }
                    }
                })
    }

    private fun initListeners() {
        cancel_tv.setDebounceClickListener { finish() }
        // The lambda's adapter parameter shadows the field; its rows are the AddressEntity lists
        // set by showAddressList, hence the cast.
        adapter.setOnItemClickListener { adapter, _, position ->
            val item = adapter.getItem(position) as AddressEntity
            returnAddressResult(item)
        }
    }

    private fun returnAddressResult(entity: AddressEntity) {
        // A row with coordinates is returned at once; without them, its uid is used to fetch POI
        // details, and those details become the result.
        if (entity.hasLatLng) {
            debug("latLng is valid, return data directly")
            val intent = Intent()
                    .apply {
                        putExtra(KEY_ADDRESS_ENTITY, entity)
                    }
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            debug("latLng is empty, ready to Poi search")
            // This listener ends the activity on every outcome, and RESULT_OK is set only when a
            // POI comes back, so the caller otherwise sees the default canceled result.
            placeSearchClient
                    .apply {
                        setPoiListener(object : SearchService.PoiListener {
                            override fun onPoiResult(poiSearchResult: PoiSearchResult) {
                                if (poiSearchResult.isComplete) {
                                    MapApiTracker.instance.setPoiDetailTracking(true)
                                    // A complete search with no POI is handled like a failure: a
                                    // toast, then closing without a result.
                                    if (poiSearchResult.poiList.isEmpty()) {
                                        warn("PoiSearch, PoiInfo is empty")
                                        ToastHelper.showToastResource(R.string.map_tip_get_poi_detail_failed)
                                        finish()
                                    } else {
                                        // 默认第一条数据为正确对应的结果
                                        val poiInfo = poiSearchResult.poiList[0]
                                        debug("PoiSearch, PoiInfo is valid, %s", poiInfo)
                                        // Unlike tip rows, this copy keeps the POI attributions.
                                        val newEntity = AddressEntity(
                                                uid = poiInfo.uid
                                                , name = poiInfo.name
                                                , address = poiInfo.address
                                                , hasLatLng = poiInfo.hasLatLng
                                                , latitude = poiInfo.latitude
                                                , longitude = poiInfo.longitude
                                                , attributions = poiInfo.attributions)
                                        val intent = Intent()
                                                .apply {
                                                    putExtra(KEY_ADDRESS_ENTITY, newEntity)
                                                }
                                        setResult(Activity.RESULT_OK, intent)
                                        finish()
                                    }
                                } else {
                                    debug("PoiSearch failed")
                                    MapApiTracker.instance.setPoiDetailTracking(false)
                                    ToastHelper.showToastResource(R.string.map_tip_get_poi_detail_failed)
                                    finish()
                                }
                            }
                        })
                    }
                    .requestPoiDetails(listOf(entity.uid!!))
        }
    }

    private fun resolveTipAddresses(tipInfoList: List<TipSearchResult.TipInfo>) {
        // 存在地址为空的情况时，需要进行一次PoiSearch
        val needPoiSearch = tipInfoList.any { it.address.isEmpty() }
        if (needPoiSearch) {
            val uidList = tipInfoList.map { it.uid }
            debug("address is empty, ready to Poi search, uidList = %s", uidList)
            placeSearchClient
                    .apply {
                        // Unlike the listener in returnAddressResult, this one fills the list
                        // rather than finishing; each path sets its listener right before its own
                        // request.
                        setPoiListener(object : SearchService.PoiListener {
                            override fun onPoiResult(poiSearchResult: PoiSearchResult) {
                                if (poiSearchResult.isComplete) {
                                    MapApiTracker.instance.setPoiDetailTracking(true)
                                    showPoiResults(poiSearchResult.poiList)
                                } else {
                                    debug("PoiSearch failed")
                                    MapApiTracker.instance.setPoiDetailTracking(false)
                                    showAddressList(emptyList())
                                }
                            }
                        })
                    }
                    .requestPoiDetails(uidList)
        } else {
            debug("address is valid, ready to show result")
            showTipResults(tipInfoList)
        }
    }

    private fun showTipResults(tipInfoList: List<TipSearchResult.TipInfo>) {
        // Tips carry no attributions, so the field is left null.
        val addressEntityList = tipInfoList.map {
            AddressEntity(
                    uid = it.uid
                    , name = it.name
                    , address = it.address
                    , hasLatLng = it.hasLatLng
                    , latitude = it.latitude
                    , longitude = it.longitude
                    , attributions = null)
        }
        debug("TipInfoList: %s", addressEntityList)
        showAddressList(addressEntityList)
    }

    private fun showPoiResults(poiInfoList: List<PoiSearchResult.PoiInfo>) {
        val addressEntityList = poiInfoList.map {
            AddressEntity(
                    uid = it.uid
                    , name = it.name
                    , address = it.address
                    , hasLatLng = it.hasLatLng
                    , latitude = it.latitude
                    , longitude = it.longitude
                    , attributions = it.attributions)
        }
        debug("PoiInfoList: %s", addressEntityList)
        showAddressList(addressEntityList)
    }

    private fun showAddressList(adresses: List<AddressEntity>) {
        // An empty list shows the placeholder and clears the adapter with null; a non-empty list
        // hides the placeholder and gives the adapter a mutable copy.
        if (adresses.isEmpty()) {
            // placeholder for an empty result
            PlaceholderManager.show(content_container, 3)
            adapter.setNewData(null)
        } else {
            PlaceholderManager.hide(content_container)
            adapter.setNewData(adresses.toMutableList())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setContentView(R.layout.device_area_address_search_activity)
        // The extra can be absent or null, because start accepts a null city name.
        cityName = intent?.getStringExtra(KEY_CITY_NAME) ?: ""
        if (cityName.isEmpty()) {
            cityName = getString(R.string.default_city_name)
        }
        initRecyclerView()
        initListeners()
        initSearch()
    }

    /**
     * On drag moves the keyboard helper is asked to hide the keyboard for the focused view; the
     * event is still passed on unchanged.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE) {
            KeyboardUtils.hideKeyboardIfTouchedOutside(currentFocus, ev)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the search client created in initSearch.
        placeSearchClient.destroy()
    }

    companion object {
        private const val KEY_CITY_NAME = "KEY_CITY_NAME"
        private const val KEY_ADDRESS_ENTITY = "KEY_ADDRESS_ENTITY"
        /**
         * Public so the caller can match it in onActivityResult.
         */
        const val REQUEST_CODE_ADDRESS_SEARCH = 159

        /**
         * The pick arrives in the caller's onActivityResult under REQUEST_CODE_ADDRESS_SEARCH.
         */
        fun start(activity: Activity, cityName: String?) {
            val intent = Intent(activity, DeviceAreaAddressSearchActivity::class.java)
                    .apply {
                        putExtra(KEY_CITY_NAME, cityName)
                    }
            activity.startActivityForResult(intent, REQUEST_CODE_ADDRESS_SEARCH)
        }

        fun parseAddressResult(data: Intent): AddressEntity {
            // Meant for RESULT_OK data only; the non-null assertion throws if the extra is
            // missing.
            return data.getParcelableExtra<AddressEntity>(KEY_ADDRESS_ENTITY)!!
        }
    }
}
