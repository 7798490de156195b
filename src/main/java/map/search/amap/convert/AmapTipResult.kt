/*
 * Exposes a list of AMap Tips as a TipSearchResult. On its first call, getTipList builds TipInfo
 * entries, dropping tips that lack a POI id or an address and converting any point from GCJ-02 to
 * WGS-84, then caches the list. getStatus reports 1 only when the cityLimited flag was true.
 */
package map.search.amap.convert

import app.log.withTag
import com.amap.api.services.help.Tip
import app.geo.coords.CoordTransform
import app.geo.search.TipSearchResult
import app.geo.search.TipSearchResult.TipInfo

/**
 * TipSearchResult backed by AMap's Tip list
 */
class AmapTipResult(
    amapTipList: List<Tip>,
    private val cityLimited: Boolean
) : TipSearchResult {
    private val tips: List<Tip> = amapTipList
    /**
     * Filled on the first getTipList call; later calls return the same list, even when it is
     * empty.
     */
    private var tipInfoCache: MutableList<TipInfo>? = null

    override fun getStatus(): Int {
        // AmapSearchService passes true only for a successful tip response, so status 1 marks that
        // case.
        return if (cityLimited) 1 else 0
    }

    override fun getTipList(): List<TipInfo> {
        if (tipInfoCache == null) {
            withTag(LOG_TAG).debug("convert AMap's Tip to TipInfo")
            val tipInfoArray: MutableList<TipInfo> = ArrayList()
            for (tip in tips) {
                val uid = tip.getPoiID()
                val address = tip.getAddress()
                if (uid.isNullOrEmpty() || address.isNullOrEmpty()) {
                    // 如果缺少UID或地址，该条Tip不保存进返回列表中
                    continue
                }
                val tipInfo = TipInfo()
                tipInfo.uid = tip.getPoiID()
                tipInfo.name = tip.getName()
                tipInfo.address = tip.getAddress()
                // Without a point, hasLatLng is false and latitude and longitude keep their
                // TipInfo defaults.
                if (tip.getPoint() == null) {
                    tipInfo.setHasLatLng(false)
                } else {
                    tipInfo.setHasLatLng(true)
                    val result =
                        CoordTransform.gcj02ToWgs84(
                            tip.getPoint().latitude,
                            tip.getPoint().longitude
                        )
                    tipInfo.latitude = result[0]
                    tipInfo.longitude = result[1]
                }
                tipInfoArray.add(tipInfo)
            }
            tipInfoCache = tipInfoArray
        }
        return tipInfoCache!!
    }

    companion object {
        private val LOG_TAG = "MapSDK-${AmapTipResult::class.java.simpleName}"
    }
}
