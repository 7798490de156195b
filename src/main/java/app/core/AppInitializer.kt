/*
 * Startup hook that AppContext.init calls with the application context.
 */
package app.core

import android.content.Context

object AppInitializer {
    fun initialize(context: Context) {
    }
}
