package app.geo.search

/**
 * The result of a POI detail search: a status (1 = the search went through) and the POIs found,
 * with WGS-84 coordinates.
 */
interface PoiSearchResult {
    val status: Int

    val poiList: List<PoiInfo>

    val isComplete: Boolean
        get() = status == 1

    class PoiInfo {
        var uid: String? = null
        var name: String? = null
        var address: String? = null
        var latitude: Double = 0.0
        var longitude: Double = 0.0

        /** Sources named for this POI, if any. */
        var attributions: List<String>? = null

        private var latLngKnown = false

        /** Whether latitude and longitude hold a real position. */
        val hasLatLng: Boolean
            get() = latLngKnown

        fun setHasLatLng(hasLatLng: Boolean) {
            latLngKnown = hasLatLng
        }
    }
}
