/*
 * Puts a cache in front of another Geocoder. Reverse lookups are keyed by the GeoHash of the
 * coordinates and answered from the cache when possible. Otherwise they are forwarded with a
 * callback that stores valid results. The cache lives in the companion object, so all wrapper
 * instances share it, and destroy leaves it intact.
 */
package com.kk.tracker.mapsdk.geocode

import android.os.Handler
import android.os.Looper
import androidx.collection.LruCache
import app.geohash.GeoHash
import app.log.withTag
import com.kk.tracker.mapsdk.geocode.model.GeocodeResult
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantLock

internal class GeocoderWrapper(private val geocoder: Geocoder) : Geocoder {
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val lock: ReentrantLock = ReentrantLock()
    private val pendingRequests: ConcurrentLinkedQueue<*> = ConcurrentLinkedQueue<Any>()

    companion object {
        private val TAG = "MapSDK-" + GeocoderWrapper::class.java.simpleName

        /**
         * 按GeoHash缓存反地理查询结果
         */
        private val cache: LruCache<String, GeocodeResult> =
            object : LruCache<String, GeocodeResult>(500) {
                // Each entry counts as 1, so the capacity of 500 is a number of results, not
                // bytes.
                override fun sizeOf(key: String, value: GeocodeResult): Int {
                    // The cache size will be measured in entries rather than number of bytes.
                    return 1
                }

                // Runs on every removal, including when put replaces an existing key, and logs the
                // size afterward.
                override fun entryRemoved(
                    evicted: Boolean,
                    key: String,
                    oldValue: GeocodeResult,
                    newValue: GeocodeResult?
                ) {
                    super.entryRemoved(evicted, key, oldValue, newValue)
                    withTag(TAG).debug("IReverseGeocodeResult cache size reach max, entryRemoved = " + size())
                }
            }
    }

    override fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        listener: Geocoder.GeocodeCallback
    ) {
        // Coordinates that fall in the same GeoHash cell produce the same key and share one cached
        // result.
        val cacheKey = GeoHash.create(latitude, longitude, 10).toBase32()
        val result = cache[cacheKey]
        if (result == null) {
            geocoder.reverseGeocode(latitude, longitude, CachingCallback(cacheKey, listener))
        } else {
            withTag(TAG).debug(
                "IReverseGeocodeResult cache(%s) is found, callback with cache immediately",
                cacheKey
            )
            // A cache hit calls back synchronously on the caller's thread. A miss calls back
            // whenever the inner geocoder does.
            listener.onResult(result)
        }
    }

    override fun destroy() {
        // Queued main-thread work and pending entries are dropped before the inner geocoder is
        // destroyed.
        mainHandler.removeCallbacksAndMessages(null)
        pendingRequests.clear()
        geocoder.destroy()
    }


    private class CachingCallback(
        private val cacheKey: String,
        private val listener: Geocoder.GeocodeCallback
    ) : Geocoder.GeocodeCallback {

        override fun onResult(result: GeocodeResult) {
            // Only valid results are stored, and then as a copy. The listener receives the
            // original object in both cases.
            if (result.isValid) {
                withTag(TAG).debug("IReverseGeocodeResult latestResult is valid, cache(%s) it", cacheKey)
                cache.put(cacheKey, GeocodeResultCopier.copyResult(result))
            }
            listener.onResult(result)
        }
    }
}
