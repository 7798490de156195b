package map.search.amap.convert

import com.amap.api.services.core.PoiItem
import app.geo.search.PoiSearchResult

/**
 * Factory to create PoiSearchResult from AMap's PoiItem list
 */
object PoiResultFactory {
    /**
     * Nothing is converted here; AmapPoiResult converts on the first read of poiList.
     */
    fun createPoiResult(poiItemList: List<PoiItem>): PoiSearchResult = AmapPoiResult(poiItemList)
}
