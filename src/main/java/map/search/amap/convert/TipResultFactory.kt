/*
 * Wraps a tip list and its cityLimited flag in an AmapTipResult; no conversion happens until the
 * result is read.
 */
package map.search.amap.convert

import com.amap.api.services.help.Tip
import app.geo.search.TipSearchResult

object TipResultFactory {
    fun createTipResult(tipList: List<Tip>, cityLimited: Boolean): TipSearchResult {
        return AmapTipResult(tipList, cityLimited)
    }
}
