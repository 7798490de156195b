/*
 * Runs the search service from createSearchService against the Places data. Its listeners store
 * each answer in the fields tips and pois. The test then idles the main looper until the field is
 * set. Each field is reset to null before the next request, so an earlier answer cannot satisfy
 * the wait. Coordinates are checked as GCJ-02 place data converted to WGS-84.
 */
package map.search

import android.os.Looper
import app.geo.coords.CoordTransform
import app.geo.search.PoiSearchResult
import app.geo.search.TipSearchResult
import com.amap.api.services.core.Places
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchServiceTest {
    /**
     * Holds the last tips answer, null until one arrives.
     */
    private var tips: TipSearchResult? = null
    private var pois: PoiSearchResult? = null

    /** POI details are looked up on a pool thread and answered on the main thread. */
    private fun idleUntil(done: () -> Boolean) {
        // Up to 500 rounds with a 10 ms sleep each, about 5 s, before the test fails.
        repeat(500) {
            // Runs the callbacks posted to the main thread so far.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("no answer")
    }

    @Test
    fun tipsAndPoiDetailsForAKeywordAndNoneForAnUnknownOne() {
        val service = createSearchService(RuntimeEnvironment.getApplication())
        service.setTipsListener(object : SearchService.TipsListener {
            override fun onTipsResult(tipInfoList: TipSearchResult) {
                tips = tipInfoList
            }
        })
        service.setPoiListener(object : SearchService.PoiListener {
            override fun onPoiResult(informationResult: PoiSearchResult) {
                pois = informationResult
            }
        })

        service.requestTips("北京", "故宫")
        idleUntil { tips != null }
        // single() requires exactly one tip for "故宫".
        val tip = tips!!.getTipList().single()
        assertTrue(tips!!.isComplete && tip.hasLatLng)
        assertEquals("故宫博物院", tip.name)
        val place = Places.byId(tip.uid)!!
        // The place's stored coordinates are GCJ-02; the tip must carry them converted to WGS-84,
        // within 1e-9.
        val wgs = CoordTransform.gcj02ToWgs84(place.latitude, place.longitude)
        assertEquals(wgs[0], tip.latitude, 1e-9)
        assertEquals(wgs[1], tip.longitude, 1e-9)

        tips = null
        service.requestTips("北京", "没有这个地方")
        idleUntil { tips != null }
        // An unknown keyword still gives a complete answer, with an empty list.
        assertTrue(tips!!.isComplete && tips!!.getTipList().isEmpty())

        // An unknown id fails inside the lookup; it is skipped and the known one still answers.
        service.requestPoiDetails(listOf("NO-SUCH-ID", tip.uid))
        idleUntil { pois != null }
        // Only the known id yields a POI, so the list holds one address.
        assertEquals(listOf("景山前街4号"), pois!!.poiList.map { it.address })
        assertEquals(wgs[0], pois!!.poiList[0].latitude, 1e-9)

        pois = null
        service.requestPoiDetails(listOf("NO-SUCH-ID"))
        idleUntil { pois != null }
        // With only an unknown id, the answer is complete and empty.
        assertTrue(pois!!.isComplete && pois!!.poiList.isEmpty())
    }
}
