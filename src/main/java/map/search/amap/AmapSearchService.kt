/*
 * Implements SearchService on the AMap search SDK. Tips come back through the Inputtips callback
 * that setTipsListener installs, and TipResultFactory wraps them. POI details are looked up UID by
 * UID on a background pool thread. A PoiResultFactory result is then posted to the main thread for
 * the listener stored by setPoiListener. destroy detaches all three listeners.
 */
package map.search.amap

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import app.log.withTag
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.amap.api.services.poisearch.PoiSearch
import map.search.SearchService
import map.search.SearchService.PoiListener
import map.search.SearchService.TipsListener
import map.search.amap.convert.PoiResultFactory
import map.search.amap.convert.TipResultFactory
import app.geo.search.PoiSearchResult
import app.geo.search.TipSearchResult

internal class AmapSearchService(context: Context) : SearchService {
    private val poiSearch: PoiSearch = PoiSearch(context, null)
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Created without a query; requestTips assigns a fresh one before each asynchronous request.
     */
    private val inputTips: Inputtips = Inputtips(context, null as InputtipsQuery?)
    private var poiListener: PoiListener? = null

    override fun requestTips(cityName: String, keyword: String) {
        val inputTipsQuery = InputtipsQuery(keyword, cityName)
        // With cityLimit false, results may come from outside cityName.
        inputTipsQuery.cityLimit = false
        inputTips.query = inputTipsQuery
        inputTips.requestInputtipsAsyn()
    }

    override fun requestPoiDetails(uidList: List<String>) {
        // searchPOIId returns its item directly, so the lookups run on AsyncTask's shared thread
        // pool rather than on the caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(object : Runnable {
            override fun run() {
                val poiItemList: MutableList<PoiItem> = ArrayList()
                // UIDs are looked up one at a time. Null items and AMapException failures are
                // logged and skipped, so ids a, b and c with b failing yield two items.
                for (poiId in uidList) {
                    try {
                        val poiItem = poiSearch.searchPOIId(poiId)
                        if (poiItem == null) {
                            withTag(LOG_TAG).debug("poiItem is null")
                        } else {
                            poiItemList.add(poiItem)
                        }
                    } catch (e: AMapException) {
                        withTag(LOG_TAG).error(
                            "requestPoiSearch failed, poiId = %s",
                            e,
                            poiId
                        )
                    }
                }
                // The listener is read once, after all lookups finish. If it is null at that
                // point, as it is after destroy, the results are dropped.
                val listener: PoiListener? = poiListener
                if (listener != null) {
                    mainHandler.post(object : Runnable {
                        override fun run() {
                            val result: PoiSearchResult =
                                PoiResultFactory.createPoiResult(poiItemList)
                            listener.onPoiResult(result)
                        }
                    })
                }
            }
        })
    }

    override fun destroy() {
        inputTips.setInputtipsListener(null)
        poiSearch.setOnPoiSearchListener(null)
        poiListener = null
    }

    override fun setPoiListener(poiListener: PoiListener?) {
        this.poiListener = poiListener
    }

    override fun setTipsListener(tipsListener: TipsListener?) {
        // Each call replaces the previous SDK callback. A null tipsListener still installs a
        // callback, one that only logs.
        inputTips.setInputtipsListener(object : Inputtips.InputtipsListener {
            override fun onGetInputtips(inputTips: List<Tip>?, resultID: Int) {
                val result: TipSearchResult
                // A null list or a resultID other than 1000 gives an empty result whose status is
                // 0. Otherwise the tips are kept with status 1.
                if (inputTips == null || resultID != 1000) {
                    withTag(LOG_TAG)
                        .debug("inputTips is null, resultID = %d", resultID)
                    result = TipResultFactory.createTipResult(emptyList(), false)
                } else {
                    withTag(LOG_TAG).debug("inputTips, resultID = %d", resultID)
                    result = TipResultFactory.createTipResult(inputTips, true)
                }
                if (tipsListener != null) {
                    tipsListener.onTipsResult(result)
                }
            }
        })
    }

    companion object {
        private val LOG_TAG = "MapSDK-${AmapSearchService::class.java.simpleName}"
    }
}
