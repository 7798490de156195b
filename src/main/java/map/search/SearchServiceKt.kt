/*
 * Top-level entry point that delegates to the internal SearchServiceFactory.
 */
package map.search

import android.content.Context

fun createSearchService(context: Context): SearchService =
    SearchServiceFactory.createSearchService(context)
