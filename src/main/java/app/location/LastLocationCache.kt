/*
 * Persists the most recent location as JSON in the default shared preferences and reads it back as
 * a LocationInfo. saveLastLocation copies the fields into a plain CachedLocation for Gson.
 * loadLastLocation parses that object and wraps it in an adapter that exposes the stored values.
 */
package app.location

import android.content.Context
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import map.location.model.LocationInfo

object LastLocationCache {
    private const val AMAP_LAST_LOCATION_KEY = "MapSDK-KEY_LAST_LOCATION"

    fun loadLastLocation(context: Context): LocationInfo? {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // Gives null when nothing has been saved; Gson then parses the null string to null, so the
        // method returns null.
        val cachedLocationJson = sharedPreferences.getString(AMAP_LAST_LOCATION_KEY, null)
        val cachedLocation = Gson().fromJson(cachedLocationJson, CachedLocation::class.java)
        return (null != cachedLocation).takeIf { it }?.let { CachedLocationAdapter(cachedLocation) }
    }

    fun saveLastLocation(context: Context, location: LocationInfo) {
        val cachedLocation = CachedLocation(location)
        val cachedLocationJson = Gson().toJson(cachedLocation)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        // apply writes to disk in the background without blocking the caller.
        sharedPreferences.edit().putString(AMAP_LAST_LOCATION_KEY, cachedLocationJson).apply()
    }

    /**
     * Gson writes and reads these fields by name, so renaming them stops earlier saved entries
     * from loading.
     */
    private class CachedLocation(locationInfo: LocationInfo) {
        val locationType: Int = locationInfo.locationCode
        val latitude: Double = locationInfo.latitude
        val longitude: Double = locationInfo.longitude
        val address: String? = locationInfo.address
        val city: String? = locationInfo.city
        val accuracy: Float = locationInfo.accuracy
    }

    private class CachedLocationAdapter(private val cachedLocation: CachedLocation) : LocationInfo {
        override val locationCode: Int
            get() = cachedLocation.locationType

        override val latitude: Double
            get() = cachedLocation.latitude

        override val longitude: Double
            get() = cachedLocation.longitude

        override val address: String?
            get() = cachedLocation.address

        override val city: String?
            get() = cachedLocation.city

        override val accuracy: Float
            get() = cachedLocation.accuracy
    }
}
