/*
 * Exposes a list of AMap PoiItems as a PoiSearchResult whose status is always 1. On the first
 * read, poiList converts the items to PoiInfo, skipping those without a POI id and translating
 * each present point from GCJ-02 to WGS-84. It then caches that list for later reads.
 */
package map.search.amap.convert

import app.log.withTag
import com.amap.api.services.core.PoiItem
import app.geo.coords.CoordTransform
import app.geo.search.PoiSearchResult
import app.geo.search.PoiSearchResult.PoiInfo

/**
 * PoiSearchResult backed by AMap's PoiItem list
 */
class AmapPoiResult(amapPoiItemList: List<PoiItem>) : PoiSearchResult {
    private val poiItems: List<PoiItem> = amapPoiItemList
    /**
     * Stays null until the first poiList read; after that, the same list instance is returned
     * every time.
     */
    private var poiInfoCache: MutableList<PoiInfo>? = null

    override val status: Int
        get() = 1

    override val poiList: List<PoiInfo>
        get() {
            if (poiInfoCache == null) {
                withTag(LOG_TAG).debug("convert AMap's PoiItem to PoiInfo")
                val infoArray = ArrayList<PoiInfo>()
                for (item in poiItems) {
                    // Items with a null or empty POI id are dropped, so three items with one blank
                    // id give two entries.
                    if (item.getPoiId().isNullOrEmpty()) {
                        continue
                    }
                    val info = PoiInfo()
                    info.uid = item.poiId
                    info.name = item.title
                    info.address = item.snippet
                    // Marked as having coordinates only when a point is present; without a point,
                    // latitude and longitude keep their PoiInfo defaults.
                    info.setHasLatLng(item.getLatLonPoint() != null)
                    // The point is treated as GCJ-02; result[0] becomes the WGS-84 latitude and
                    // result[1] the longitude.
                    if (item.getLatLonPoint() != null) {
                        val result =
                            CoordTransform.gcj02ToWgs84(
                                item.latLonPoint.latitude,
                                item.latLonPoint.longitude
                            )
                        info.latitude = result[0]
                        info.longitude = result[1]
                    }
                    infoArray.add(info)
                }
                poiInfoCache = infoArray
            }
            return poiInfoCache!!
        }

    companion object {
        private val LOG_TAG = "MapSDK-${AmapPoiResult::class.java.simpleName}"
    }
}
