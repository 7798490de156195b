package app.geo.search

/**
 * The result of an input-tips search: a status (1 = the search went through) and the tips found,
 * with WGS-84 coordinates where a tip has a position.
 */
interface TipSearchResult {
    fun getStatus(): Int

    fun getTipList(): List<TipInfo>

    val isComplete: Boolean
        get() = getStatus() == 1

    class TipInfo {
        var uid: String = ""
        var name: String = ""
        var address: String = ""
        var latitude: Double = 0.0
        var longitude: Double = 0.0

        private var latLngKnown = false

        /** Whether latitude and longitude hold a real position. */
        val hasLatLng: Boolean
            get() = latLngKnown

        fun setHasLatLng(hasLatLng: Boolean) {
            latLngKnown = hasLatLng
        }
    }
}
