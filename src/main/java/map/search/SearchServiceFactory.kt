/*
 * Supplies the SearchService implementation, which is always an AmapSearchService bound to the
 * given context.
 */
package map.search

import android.content.Context
import map.search.amap.AmapSearchService

internal object SearchServiceFactory {
    fun createSearchService(context: Context): SearchService {
        return AmapSearchService(context)
    }
}
