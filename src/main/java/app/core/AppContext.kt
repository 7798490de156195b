/*
 * Keeps the process-wide application context and hands it to startup initialization.
 */
package app.core

import android.content.Context

object AppContext {
    private lateinit var context: Context

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        AppInitializer.initialize(this.context)
    }

    /**
     * Throws before init has run, because the lateinit field is still unset.
     */
    fun getContext(): Context {
        return context
    }
}
