/*
 * Single place that chooses the AMap-backed LocationClient implementation.
 */
package app.location

import android.content.Context
import app.location.amap.AMapLocationClientImpl

object LocationClientProvider {
    fun createAMapClient(context: Context): LocationClient {
        return AMapLocationClientImpl(context)
    }
}
