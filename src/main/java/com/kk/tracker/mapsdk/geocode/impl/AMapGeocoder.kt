/*
 * Resolves a latitude/longitude pair to an address through the AMap search SDK's GeocodeSearch.
 * reverseGeocode builds the query on the caller's thread and runs the synchronous lookup on
 * AsyncTask's shared thread pool. It wraps the outcome in a GeocodeResult via
 * GeocodeResultFactory, then posts that result to the main looper, so the listener is invoked on
 * the UI thread. The only state shared between calls is the single GeocodeSearch instance.
 */
package com.kk.tracker.mapsdk.geocode.impl

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import app.log.withTag
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.kk.tracker.mapsdk.geocode.Geocoder
import com.kk.tracker.mapsdk.geocode.impl.result.GeocodeResultFactory
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult

class AMapGeocoder(context: Context) : Geocoder {

    private val geocodeSearch: GeocodeSearch = GeocodeSearch(context)
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        listener: Geocoder.GeocodeCallback
    ) {
        // 1000f is the query radius, and "gps" tells the SDK that the input coordinates are raw
        // GPS values.
        val query = RegeocodeQuery(LatLonPoint(latitude, longitude), 1000f, "gps")
        AsyncTask.THREAD_POOL_EXECUTOR.execute(object : Runnable {
            override fun run() {
                withTag(TAG).debug(
                    "ReverseGeocode, start, GPS(%f, %f)",
                    latitude, longitude
                )
                var result: GeocodeResult? = null
                try {
                    val location = geocodeSearch.getFromLocation(query)
                    // A null address and an AMapException both produce a failed result that still
                    // carries the requested coordinates and reports resultCode 0.
                    if (location == null) {
                        withTag(TAG).debug("ReverseGeocode, no matches were found")
                        result = GeocodeResultFactory.create(
                            latitude,
                            longitude,
                            null,
                            false
                        )
                    } else {
                        withTag(TAG).debug(
                            "ReverseGeocode, location = %s",
                            location.formatAddress
                        )
                        result = GeocodeResultFactory.create(
                            latitude,
                            longitude,
                            location,
                            true
                        )
                    }
                } catch (e: AMapException) {
                    withTag(TAG).error("ReverseGeocode exception", e)
                    result = GeocodeResultFactory.create(latitude, longitude, null, false)
                }
                mainHandler.post(object : Runnable {
                    override fun run() {
                        // Every branch above assigns result. An exception other than AMapException
                        // leaves run before this post, and the listener is then never called.
                        listener.onResult(result!!)
                    }
                })
            }
        })
    }

    override fun destroy() {
        withTag(TAG).debug("AMap's Geocoder no need to destroy")
    }

    companion object {
        private val TAG = "MapSDK-" + AMapGeocoder::class.java.simpleName
    }
}
